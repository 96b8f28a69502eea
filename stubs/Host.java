// Stand-in for the runtime that loads the compiled modules, which can't be had here: it runs
// a script as the main module with require, process.binding and console.log, and nothing more.

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import jnr.constants.Constant;
import jnr.constants.platform.Errno;
import jnr.constants.platform.OpenFlags;
import jnr.constants.platform.Signal;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class Host {
  // the package that the compiled modules stand in
  private static final String MODULES = "io.apigee.trireme.node10.node.";

  private final Map<String, Scriptable> modules = new HashMap<>();
  private final ScriptableObject global;
  private final Function require;
  private Scriptable constants;

  public static void main(String[] args)
  {
    Context cx = Context.enter();
    try {
      new Host(cx).require(cx, args[0]);
    } finally {
      Context.exit();
    }
  }

  private Host(Context cx)
  {
    global = cx.initStandardObjects();
    require = new LambdaFunction(global, "require", 1, (c, scope, thisObj, args) -> require(c, Context.toString(args[0])));
    Scriptable process = cx.newObject(global);
    process.put("binding", process, new LambdaFunction(global, "binding", 1, (c, scope, thisObj, args) -> binding(c, Context.toString(args[0]))));
    global.put("process", global, process);
    Scriptable console = cx.newObject(global);
    // Each argument goes through Context.toString and the results are joined with one space, so an
    // object prints as [object Object], unlike Node's console.log, which formats through
    // util.format and shows the object's properties.
    console.put("log", console, new LambdaFunction(global, "log", 1, (c, scope, thisObj, args) -> {
      StringJoiner line = new StringJoiner(" ");
      for (Object arg : args) {
        line.add(Context.toString(arg));
      }
      System.out.println(line);
      return Undefined.instance;
    }));
    global.put("console", global, console);
  }

  private Object binding(Context cx, String name)
  {
    if (!name.equals("constants")) {
      throw ScriptRuntime.constructError("Error", "No such module: " + name);
    }
    if (constants == null) {
      constants = cx.newObject(global);
      for (Constant[] table : new Constant[][] {OpenFlags.values(), Errno.values(), Signal.values()}) {
        for (Constant constant : table) {
          if (constant.defined()) {
            constants.put(constant.name(), constants, constant.intValue());
          }
        }
      }
    }
    return constants;
  }

  private Object require(Context cx, String name)
  {
    Scriptable module = modules.get(name);
    if (module == null) {
      Function wrapper = load(cx, name);
      module = cx.newObject(global);
      Scriptable exports = cx.newObject(global);
      module.put("exports", module, exports);
      // The module is cached before its wrapper runs, as in Node, but a wrapper that throws stays
      // cached here, whereas Node removes the entry when loading fails.
      modules.put(name, module);
      Path file = Path.of(name).toAbsolutePath();
      wrapper.call(cx, global, exports, new Object[] {exports, require, module, file.toString(), file.getParent().toString()});
    }
    return module.get("exports", module);
  }

  private Function load(Context cx, String name)
  {
    try {
      return (Function) ((Script) Class.forName(MODULES + name).getDeclaredConstructor().newInstance()).exec(cx, global);
    } catch (ClassNotFoundException notCompiled) {
      return (Function) cx.evaluateString(global, "(function (exports, require, module, __filename, __dirname) {" + source(name) + "\n})", name, 1, null);
    } catch (ReflectiveOperationException e) {
      throw Context.throwAsScriptRuntimeEx(e);
    }
  }

  // a stand-in module from stubs/, else the user's script
  private static String source(String name)
  {
    try (InputStream stub = Host.class.getResourceAsStream("/" + name + ".js")) {
      if (stub != null) {
        return new String(stub.readAllBytes(), StandardCharsets.UTF_8);
      }
      if (name.endsWith(".js") && Files.isRegularFile(Path.of(name))) {
        return Files.readString(Path.of(name));
      }
    } catch (IOException e) {
      throw Context.throwAsScriptRuntimeEx(e);
    }
    throw ScriptRuntime.constructError("Error", "Cannot find module '" + name + "'");
  }
}
