package ir.obsanor.ui.activity;

/** The settings singletons keep the first test's Application; each test starts them afresh. */
final class SettingsTests {
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ir.obsanor.data.api.preferences.NotifyManager.class,
                ir.obsanor.data.api.preferences.WidgetManager.class,
                ir.obsanor.data.api.preferences.LanguageManager.class,
                ir.obsanor.data.api.preferences.NLocationManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
