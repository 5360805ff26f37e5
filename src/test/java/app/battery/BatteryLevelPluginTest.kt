/*
 * Tests the battery plugin by standing in for the engine. HostExample attaches the plugin to a
 * binding whose in-memory messenger carries calls on "millui" and returns the recorded reply. A
 * shadowed battery capacity sets the level the plugin reports.
 */
package app.battery

import android.os.BatteryManager
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Does the Flutter engine's part: attaches the plugin and sends it calls.
@RunWith(RobolectricTestRunner::class)
class HostExample {
  val app = RuntimeEnvironment.getApplication()
  val plugin = BatteryLevelPlugin()
  val binding = FlutterPluginBinding(app, BinaryMessenger())

  init { plugin.onAttachedToEngine(binding) }

  /**
   * The reply is the success value, a [code, message, details] list on error, or null when nothing
   * answered.
   */
  fun send(method: String) = binding.binaryMessenger.send("millui", MethodCall(method))

  fun level(percent: Int) = shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent)

  @Test fun run() {
    // Defaults to 50 percent.
    level(System.getProperty("level", "50").toInt())
    // With no property, splitting the empty default yields one empty method name.
    System.getProperty("calls", "").split(",").forEach { println("$it: ${send(it)}") }
  }
}

@RunWith(RobolectricTestRunner::class)
class BatteryLevelPluginTest {
  @Test fun platformAndUnknownMethods() = with(HostExample()) {
    assertEquals("15", send("getPlatformVersion"))
    assertEquals(35, send("getPlatformSdkVersion"))
    assertEquals(null, send("unknown"))
  }

  @Test fun batteryLevelThenDetached() = with(HostExample()) {
    level(57)
    assertEquals(57, send("getBatteryLevel"))
    level(-1)
    // A capacity of -1 must come back as an error reply.
    assertEquals(listOf("UNAVAILABLE", "Battery level not available.", null), send("getBatteryLevel"))
    plugin.onDetachedFromEngine(binding)
    // Once detached, the call gets no reply.
    assertEquals(null, send("getBatteryLevel"))
  }
}
