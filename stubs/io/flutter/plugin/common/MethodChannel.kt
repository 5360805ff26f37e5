// Stand-in for the Flutter engine, which no registry serves.
package io.flutter.plugin.common

class MethodCall(val method: String)

/** Hands a call to its channel's handler; no handler, no reply (null). */
class BinaryMessenger {
  val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

  fun send(channel: String, call: MethodCall) = MethodChannel.Result().also { handlers[channel]?.onMethodCall(call, it) }.reply
}

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
  fun setMethodCallHandler(handler: MethodCallHandler?) {
    if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
  }

  interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  /** The reply as Dart gets it: the value, [code, message, details] on error, else null. */
  class Result {
    var reply: Any? = null
    fun success(value: Any?) { reply = value }
    fun error(code: String, message: String?, details: Any?) { reply = listOf(code, message, details) }
    fun notImplemented() {}
  }
}
