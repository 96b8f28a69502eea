/*
 * Makes a module whose exports are the object returned by process.binding("constants"). Executing
 * the script (id 0) returns a wrapper function (id 1), and calling that wrapper with exports,
 * require, module, __filename and __dirname replaces module.exports with the binding result.
 */
package io.apigee.trireme.node10.node;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class constants extends NativeFunction implements Script {
  // selects which compiled function body this instance runs
  private int id;
  // the encoded source of the script; each function's is a substring of it
  private static final String ENCODED_SOURCE = "\214Zq\002Z'\007exports\\'\007require\\'\006module\\'\012__filename\\'\011__dirname[X\001'\006modulep'\007exports]'\007processp'\007bindingZ)\011constants[U\001Y\257[U\001";

  /**
   * Every id runs initFunction1, which binds this function to the given scope.
   */
  public constants(Scriptable scope, Context cx, int id)
  { 
    this.id = id;
    initFunction1(cx, scope);
  }

  
public constants()
  { 
    id = 0;
  }

  
  public static void main(String[] args)
  { 
    OptRuntime.main(new constants(), args);
  }

  
  @Override
  public final Object exec(Context cx, Scriptable scope)
  { 
    return call(cx, scope, scope, null);
  }

  
  @Override
  public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
  { 
    if (!ScriptRuntime.hasTopCall(cx)) {
      return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
    }
  switch (id) {
      case 1: return anonymousFunction1(this, cx, scope, thisObj, args);
    }
    // Id 0 and any id other than 1 run the script body.
    return runScript(this, cx, scope, thisObj, args);
   }

  
  @Override
  public int getLanguageVersion()
  { 
    return Context.VERSION_1_8;
  }

  
  @Override
  public String getFunctionName()
  { 
  switch (id) {
      case 1: return "";
  }
  return "";
  }

  
  @Override
  public int getParamCount()
  {
  switch (id) {
      case 1: return 5;
  }
  return 0;
  }

  
  @Override
  public int getParamAndVarCount()
  {
    switch (id) {
      // Five parameters and no locals, so this matches getParamCount.
      case 1: return 5;
  }
  return 0;
  }

  
  @Override
  public String getParamOrVarName(int index)
  {
  switch (id) {
      case 1: switch(index) { case 1: return "require";
    case 2: return "module";
    case 3: return "__filename";
    case 4: return "__dirname";
    } //switch
    // Index 0 and any index outside 1 to 4 yield "exports".
    return "exports";
  }
  return null;
  }

  
  @Override
  public String getEncodedSource()
  {
  switch (id) {
      case 1: return ENCODED_SOURCE.substring(2, 115);
  }
  // The wrapper's slice from 2 to 115 lies inside the whole script's range of 0 to 119.
  return 
ENCODED_SOURCE.substring(0, 119);
  }

  
  @Override
  public boolean getParamOrVarConst(int index)
  {
    switch (id) {
    case 1: switch(index) { case 1: return false;
    case 2: return false;
    case 3: return false;
    case 4: return false;
    } //switch
    return false;
  }
  return false;
  }

  
  /**
   * Returns the wrapper function (id 1) bound to the global; the module is only defined once that
   * wrapper is called.
   */
  private static Object runScript(constants fn, Context cx, Scriptable global, Scriptable thisObj, Object[] args)
  {
    ScriptRuntime.initScript(fn, thisObj, cx, global, false);
  return 
new constants(global, cx, 1);
}

  
  /**
   * No activation object is created, so names resolve from the parent scope; padding to five makes
   * absent arguments undefined, so a call with three arguments leaves filename and dirname
   * undefined.
   */
  private static Object anonymousFunction1(constants fn, Context cx, Scriptable outerScope, Scriptable thisObj, Object[] args)
  {
    Scriptable scope = fn.getParentScope();
    if (args.length < 5) {
      args = ScriptRuntime.padArguments(args, 5);
    }
    Object exports = args[0];
    Object require = args[1];
    Object module = args[2];
    Object filename = args[3];
    Object dirname = args[4];
    // process is found by name lookup, and the binding result replaces module.exports instead of
    // adding properties to the exports argument.
    ScriptRuntime.setObjectProp(module, "exports", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "process"), "binding", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "constants", cx, scope), cx, scope);
    return 
Undefined.instance;
}

  
private final void initFunction1(Context cx, Scriptable scope)
  { 
    initScriptFunction(cx, scope);
  }

  
}
