/*
 * Defines a stream module whose PassThrough type forwards each chunk unchanged, as one
 * NativeFunction class whose id field picks the body that runs. Executing the script (id 0)
 * returns a module wrapper function (id 1). Calling that wrapper with exports, require, module,
 * __filename and __dirname declares the PassThrough constructor (id 2) and sets it as
 * module.exports. It then requires _stream_transform and util, links PassThrough to Transform with
 * util.inherits, and installs the transform function (id 3) as PassThrough.prototype._transform.
 * Every metadata method below switches on the same id, so each must keep the same numbering.
 */
package io.apigee.trireme.node10.node;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.optimizer.OptRuntime;

public class _stream_passthrough extends NativeFunction implements Script {
  // selects which compiled function body this instance runs
  private int id;
  // the encoded source of the script; each function's is a substring of it
  private static final String ENCODED_SOURCE = "\214Zq\002Z'\007exports\\'\007require\\'\006module\\'\012__filename\\'\011__dirname[X\001'\006modulep'\007exports]'\013PassThroughU\001~'\011Transform]'\007requireZ)\021_stream_transform[U\001~'\004util]'\007requireZ)\004util[U\001'\004utilp'\010inheritsZ'\013PassThrough\\'\011Transform[U\001q\001'\013PassThroughZ'\007options[X\001tZ\032Z+5'\013PassThrough[[X\001\004\036'\013PassThroughZ'\007options[U\001Y\001'\011Transformp'\004callZ+\\'\007options[U\001Y\257\001'\013PassThroughp'\011prototypep'\012_transform]q\002Z'\005chunk\\'\010encoding\\'\002cb[X\001'\002cbZ*\\'\005chunk[U\001Y\257U\001Y\257[U\001";

  /**
   * Ids 2 and 3 have their own cases, and every other id, including 1, falls to initFunction1; all
   * three run the same initScriptFunction with the given scope as parent.
   */
  public _stream_passthrough(Scriptable scope, Context cx, int id)
  { 
    this.id = id;
    switch (id) {
      case 2:
        initFunction2(cx, scope);
        break;
      case 3:
        initFunction3(cx, scope);
        break;
      default: initFunction1(cx, scope);
    }
  }

  
/**
 * Leaves id at 0, so call falls through to runScript; this is the top-level script instance that
 * main and exec use.
 */
public _stream_passthrough()
  { 
    id = 0;
  }

  
  public static void main(String[] args)
  { 
    OptRuntime.main(new _stream_passthrough(), args);
  }

  
  @Override
  public final Object exec(Context cx, Scriptable scope)
  { 
    return call(cx, scope, scope, null);
  }

  
  @Override
  public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
  { 
    // With no top call active, doTopCall sets one up and calls back in, so the dispatch below
    // always runs inside a top call.
    if (!ScriptRuntime.hasTopCall(cx)) {
      return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args, false);
    }
  switch (id) {
      case 1: return anonymousFunction1(this, cx, scope, thisObj, args);
      case 2: return passThrough(this, cx, scope, thisObj, args);
      case 3: return transform(this, cx, scope, thisObj, args);
    }
    // Reached for id 0 and any id outside 1 to 3.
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
      case 2: return "PassThrough";
      case 3: return "";
  }
  return "";
  }

  
  @Override
  public int getParamCount()
  {
  switch (id) {
      case 1: return 5;
      case 2: return 1;
      case 3: return 3;
  }
  return 0;
  }

  
  /**
   * For id 1 this is the five parameters plus the three locals Transform, util and PassThrough,
   * giving 8.
   */
  @Override
  public int getParamAndVarCount()
  {
    switch (id) {
      case 1: return 8;
      case 2: return 1;
      case 3: return 3;
  }
  return 0;
  }

  
  /**
   * Index 0 and any index without a case fall to the last return, so id 1 yields "exports" and id
   * 3 yields "chunk"; id 2 returns "options" for every index, and an unknown id yields null.
   */
  @Override
  public String getParamOrVarName(int index)
  {
  switch (id) {
      case 1: switch(index) { case 1: return "require";
    case 2: return "module";
    case 3: return "__filename";
    case 4: return "__dirname";
    case 5: return "Transform";
    case 6: return "util";
    case 7: return "PassThrough";
    } //switch
    return "exports";
      case 2: return "options";
      case 3: switch(index) { case 1: return "encoding";
    case 2: return "cb";
    } //switch
    return "chunk";
  }
  return null;
  }

  
  /**
   * The slices nest: ids 2 and 3 lie inside id 1's range of 2 to 420, which lies inside the whole
   * script's range of 0 to 424.
   */
  @Override
  public String getEncodedSource()
  {
  switch (id) {
      case 1: return ENCODED_SOURCE.substring(2, 420);
      case 2: return ENCODED_SOURCE.substring(213, 328);
      case 3: return ENCODED_SOURCE.substring(369, 416);
  }
  return 
ENCODED_SOURCE.substring(0, 424);
  }

  
  @Override
  public boolean getParamOrVarConst(int index)
  {
    switch (id) {
    case 1: switch(index) { case 1: return false;
    case 2: return false;
    case 3: return false;
    case 4: return false;
    case 5: return false;
    case 6: return false;
    case 7: return false;
    } //switch
    return false;
    case 2: return false;
    case 3: switch(index) { case 1: return false;
    case 2: return false;
    } //switch
    return false;
  }
  return false;
  }

  
  /**
   * The script's result is a new wrapper function (id 1) scoped to the global, not the module's
   * exports; the caller must invoke it to define the module.
   */
  private static Object runScript(_stream_passthrough fn, Context cx, Scriptable global, Scriptable thisObj, Object[] args)
  {
    ScriptRuntime.initScript(fn, thisObj, cx, global, false);
  return 
new _stream_passthrough(global, cx, 1);
}

  
  /**
   * Builds an activation object from args, so module, require and the locals resolve by name
   * lookup; the finally block pairs exitActivationFunction with the enter call even when a step
   * throws.
   */
  private static Object anonymousFunction1(_stream_passthrough fn, Context cx, Scriptable outerScope, Scriptable thisObj, Object[] args)
  {
    Scriptable scope = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args, false);
  ScriptRuntime.enterActivationFunction(cx, scope);
  try {
    OptRuntime.initFunction(new _stream_passthrough(scope, cx, 2), FunctionNode.FUNCTION_STATEMENT, scope, cx);
    ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "module"), "exports", ScriptRuntime.name(cx, scope, "PassThrough"), cx, scope);
  ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "Transform"), OptRuntime.callName(new Object[] {"_stream_transform"}, "require", cx, scope), cx, scope, "Transform");
    ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "util"), OptRuntime.callName(new Object[] {"util"}, "require", cx, scope), cx, scope, "util");
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "util"), "inherits", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "PassThrough"), ScriptRuntime.name(cx, scope, "Transform"), cx, scope);
    // Runs after util.inherits, which replaces PassThrough.prototype, so _transform lands on the
    // prototype that instances will use.
    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "PassThrough"), "prototype", cx, scope), "_transform", new _stream_passthrough(scope, cx, 3), cx, scope);
    return 
Undefined.instance;
}
finally {
    ScriptRuntime.exitActivationFunction(cx);
}
}

  
private final void initFunction1(Context cx, Scriptable scope)
  { 
    initScriptFunction(cx, scope);
  }

  
  /**
   * The scope is the module activation, so PassThrough and Transform resolve to that module's
   * variables; padding makes a missing options argument read as undefined.
   */
  private static Object passThrough(_stream_passthrough fn, Context cx, Scriptable outerScope, Scriptable thisObj, Object[] args)
  {
    Scriptable scope = fn.getParentScope();
    if (args.length < 1) {
      args = ScriptRuntime.padArguments(args, 1);
    }
    Object options = args[0];
    // A call without new, where this is not a PassThrough, constructs one with the same options
    // and returns it in place of the current this.
    if (!ScriptRuntime.instanceOf(thisObj, ScriptRuntime.name(cx, scope, "PassThrough"), cx)) {
      return ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "PassThrough"), cx, scope, new Object[] {options});
    }
    // Runs Transform.call(this, options) so the parent constructor initializes this object.
    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Transform"), "call", cx, scope), ScriptRuntime.lastStoredScriptable(cx), thisObj, options, cx, scope);
    return 
Undefined.instance;
}

  
private final void initFunction2(Context cx, Scriptable scope)
  { 
    initScriptFunction(cx, scope);
  }

  
  /**
   * Pads to three arguments, then calls cb(null, chunk); for example, a chunk "abc" reaches the
   * callback as "abc" with a null error.
   */
  private static Object transform(_stream_passthrough fn, Context cx, Scriptable outerScope, Scriptable thisObj, Object[] args)
  {
    Scriptable scope = fn.getParentScope();
    if (args.length < 3) {
      args = ScriptRuntime.padArguments(args, 3);
    }
    Object chunk = args[0];
    Object encoding = args[1];
    Object callback = args[2];
    OptRuntime.call2(ScriptRuntime.getValueFunctionAndThis(callback, cx), ScriptRuntime.lastStoredScriptable(cx), null, chunk, cx, scope);
    return 
Undefined.instance;
}

  
private final void initFunction3(Context cx, Scriptable scope)
  { 
    initScriptFunction(cx, scope);
  }

  
}
