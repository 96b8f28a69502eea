/*
 * Tests the compiled constants and _stream_passthrough module classes by writing a JavaScript
 * script to a temp file, running it through Host.main and comparing what console.log printed with
 * the expected text. The run helper swaps System.out for a UTF-8 buffer around the call and
 * restores it afterwards, so each test sees only its own script's output. The last two tests call
 * each module class directly: its main, and its exec under a fresh Rhino Context, comparing the
 * source Rhino prints for the returned wrapper function.
 */
import static org.junit.Assert.assertEquals;

import io.apigee.trireme.node10.node._stream_passthrough;
import io.apigee.trireme.node10.node.constants;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import jnr.constants.platform.Signal;
import org.junit.Test;
import org.mozilla.javascript.Context;

// Runs scripts through the host as a user's script uses the two modules.
public class ModulesTest {
  private static String run(String... lines) throws Exception {
    File script = File.createTempFile("script", ".js");
    script.deleteOnExit();
    // Host first tries the path as a class name and then reads it as a script only if it ends in
    // .js, which the suffix given to createTempFile guarantees.
    Files.writeString(script.toPath(), String.join("\n", lines));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush is on, so every println from console.log is already in the buffer when it is
    // decoded below.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      Host.main(new String[] {script.getPath()});
    } finally {
      // Restoring in finally keeps later tests printing to the real stream even when the script
      // throws.
      System.setOut(out);
    }
    // trim drops the newline that println adds after the last logged line.
    return printed.toString("UTF-8").trim();
  }

  @Test
  public void constantsModuleIsTheBinding() throws Exception {
    // The binding copies SIGINT from jnr's Signal table, so the expected number is read from that
    // same table rather than written as a literal.
    assertEquals("true " + Signal.SIGINT.intValue(), run(
        "var constants = require('constants');",
        "console.log(constants === process.binding('constants'), constants.SIGINT);"));
  }

  @Test
  public void passThroughGivesBackWhatIsWrittenInOrder() throws Exception {
    // The expected text is that both utf8 writes are buffered and the first read() returns them
    // joined as 'ab', then null once nothing is left.
    assertEquals("true true ab null", run(
        "var PassThrough = require('_stream_passthrough');",
        "var stream = new PassThrough();",
        "stream.write('a', 'utf8');",
        "stream.write('b', 'utf8');",
        "console.log(stream instanceof require('_stream_transform'), PassThrough.super_ === require('_stream_transform'), stream.read(), stream.read());"));
  }

  @Test
  public void passThroughWithoutNewPassesObjectModeToTransform() throws Exception {
    // Calling without new takes the instanceof branch, which returns new PassThrough(options);
    // objectMode makes each read hand back one written object itself, then null.
    assertEquals("true true true null", run(
        "var PassThrough = require('_stream_passthrough');",
        "var stream = PassThrough({objectMode: true}), first = {n: 1}, second = {n: 2};",
        "stream.write(first);",
        "stream.write(second);",
        "console.log(stream instanceof PassThrough, stream.read() === first, stream.read() === second, stream.read());"));
  }

  @Test
  public void eachClassMainRunsItsScript() {
    // Nothing is asserted here, so the test passes whenever neither main throws.
    constants.main(new String[0]);
    _stream_passthrough.main(new String[0]);
  }

  @Test
  public void functionsPrintTheirSource() throws Exception {
    assertEquals("function PassThrough(options) {\n"
        + "    if (!(this instanceof PassThrough)) {\n"
        + "        return new PassThrough(options);\n"
        + "    }\n"
        + "    Transform.call(this, options);\n"
        + "}\n\n\n"
        + "function (chunk, encoding, cb) {\n"
        + "    cb(null, chunk);\n"
        + "}", run(
        "var PassThrough = require('_stream_passthrough');",
        "console.log(String(PassThrough));",
        "console.log(String(PassThrough.prototype._transform));"));
    // exec runs here without Host, so there is no require or process; it only returns the module's
    // wrapper function, which is never called.
    Context cx = Context.enter();
    try {
      String wrapper = "function (exports, require, module, __filename, __dirname) {\n";
      assertEquals(wrapper + "    module.exports = process.binding(\"constants\");\n}",
          Context.toString(new constants().exec(cx, cx.initStandardObjects())).trim());
      assertEquals(wrapper + "    module.exports = PassThrough;\n"
          + "    var Transform = require(\"_stream_transform\");\n"
          + "    var util = require(\"util\");\n"
          + "    util.inherits(PassThrough, Transform);\n"
          + "    function PassThrough(options) {\n"
          + "        if (!(this instanceof PassThrough)) {\n"
          + "            return new PassThrough(options);\n"
          + "        }\n"
          + "        Transform.call(this, options);\n"
          + "    }\n"
          + "    PassThrough.prototype._transform = function (chunk, encoding, cb) {\n"
          + "        cb(null, chunk);\n    };\n}",
          Context.toString(new _stream_passthrough().exec(cx, cx.initStandardObjects())).trim());
    } finally {
      // Exiting in finally pairs with Context.enter even when an assertion fails, so the thread is
      // not left holding the Context.
      Context.exit();
    }
  }
}
