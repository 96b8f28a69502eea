import static org.junit.Assert.assertEquals;

import io.apigee.trireme.node10.node._stream_passthrough;
import io.apigee.trireme.node10.node.constants;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import jnr.constants.platform.Signal;
import org.junit.Test;

// Runs scripts through the host as a user's script uses the two modules.
public class ModulesTest {
  private static String run(String... lines) throws Exception {
    File script = File.createTempFile("script", ".js");
    script.deleteOnExit();
    Files.writeString(script.toPath(), String.join("\n", lines));
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      Host.main(new String[] {script.getPath()});
    } finally {
      System.setOut(out);
    }
    return printed.toString("UTF-8").trim();
  }

  @Test
  public void constantsModuleIsTheBinding() throws Exception {
    assertEquals("true " + Signal.SIGINT.intValue(), run(
        "var constants = require('constants');",
        "console.log(constants === process.binding('constants'), constants.SIGINT);"));
  }

  @Test
  public void passThroughGivesBackWhatIsWrittenInOrder() throws Exception {
    assertEquals("true true ab null", run(
        "var PassThrough = require('_stream_passthrough');",
        "var stream = new PassThrough();",
        "stream.write('a', 'utf8');",
        "stream.write('b', 'utf8');",
        "console.log(stream instanceof require('_stream_transform'), PassThrough.super_ === require('_stream_transform'), stream.read(), stream.read());"));
  }

  @Test
  public void passThroughWithoutNewPassesObjectModeToTransform() throws Exception {
    assertEquals("true true true null", run(
        "var PassThrough = require('_stream_passthrough');",
        "var stream = PassThrough({objectMode: true}), first = {n: 1}, second = {n: 2};",
        "stream.write(first);",
        "stream.write(second);",
        "console.log(stream instanceof PassThrough, stream.read() === first, stream.read() === second, stream.read());"));
  }

  @Test
  public void eachClassMainRunsItsScript() {
    constants.main(new String[0]);
    _stream_passthrough.main(new String[0]);
  }
}
