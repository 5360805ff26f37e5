/*
 * Answers Flutter calls on the "millui" method channel with the Android release string, the SDK
 * level or the battery percentage. Attaching stores the application context and registers this
 * object as handler, so it must precede any call; detaching unregisters it.
 */
package app.battery

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

public class BatteryLevelPlugin: FlutterPlugin, MethodCallHandler {

  private lateinit var channel : MethodChannel
  lateinit var context: Context

  /**
   * Reads charge percent via BatteryManager from Lollipop on, else from the sticky battery-changed
   * broadcast.
   */
  private fun readBatteryLevel(): Int{
    val batteryLevel: Int
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
      batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    } else {

      // A null receiver just fetches the last sticky broadcast; the !! throws if none exists.
      val intent: Intent = ContextWrapper(context).registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))!!
      // Multiplying first avoids truncation: level 45, scale 50 gives 4500 / 50 = 90, not 45 / 50
      // = 0.
      batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    }

    return batteryLevel
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext

    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "millui")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    val res: Any
    
    if (call.method == "getPlatformVersion") {
      res = Build.VERSION.RELEASE
    } else if (call.method == "getPlatformSdkVersion") {
      res = Build.VERSION.SDK_INT
    } else if (call.method == "getBatteryLevel") {
      val batteryLevel = readBatteryLevel()

      // -1 is the failure sentinel, answered with an UNAVAILABLE error.
      if (batteryLevel != -1) {
        res = batteryLevel
      } else {
        result.error("UNAVAILABLE", "Battery level not available.", null)
        return
      }
    } else {
      result.notImplemented()
      return
    }
    // Other branches already replied and returned, so each call gets one reply.
    result.success(res)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
