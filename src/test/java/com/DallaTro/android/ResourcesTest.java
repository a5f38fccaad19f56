/*
 * Robolectric tests, run at API 28 against the app manifest, check that the app's resources load
 * and agree with the generated R class. They cover the package, label, theme and launcher icon,
 * then check that every R field id maps back to its type and entry name. They also check sample
 * values, the splash theme's attributes, and that every drawable, mipmap and raw resource opens.
 */
package com.DallaTro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.TypedValue;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.manifest.AndroidManifest;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = ResourcesTest.MANIFEST, sdk = 28)
public class ResourcesTest {
  static final String MANIFEST = "src/main/AndroidManifest.xml";

  private final Application app = RuntimeEnvironment.getApplication();
  private final Resources res = app.getResources();

  @Test
  public void appStartsWithItsLabelIconAndTheme() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("com.DallaTro.android", app.getPackageName());
    assertEquals(res.getString(R.string.app_name), info.loadLabel(app.getPackageManager()));
    assertEquals(R.style.AppTheme, info.theme);
    // The icon attribute is a reference of the form @type/name, and substring(1) drops the @ so
    // getIdentifier can look it up in this package.
    String icon = new AndroidManifest(Paths.get(MANIFEST), null, null).getApplicationAttributes().get("android:icon");
    assertEquals(R.mipmap.ic_launcher, res.getIdentifier(icon.substring(1), null, app.getPackageName()));
  }

  @Test
  public void everyIdInRResolvesToItsTypeAndName() throws Exception {
    int count = 0;
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // Style fields replace dots with underscores, so R.style.Theme_App_SplashScreen has the
        // entry name Theme.App.SplashScreen; underscores in other types stay unchanged.
        String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
        int id = field.getInt(null);
        // field.toString() names the failing field in the assertion message.
        assertEquals(field.toString(), type.getSimpleName(), res.getResourceTypeName(id));
        assertEquals(field.toString(), name, res.getResourceEntryName(id));
        count++;
      }
    }
    // Counts fields across all nested R classes, so adding or removing any resource changes this
    // total.
    assertEquals(77, count);
  }

  @Test
  public void valuesThemesArtAndFontsLoad() throws Exception {
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
    assertTrue(res.getString(R.string.firebase_database_url).contains("localhost"));
    assertEquals(0xff023c69, res.getColor(R.color.colorPrimary, null));

    Resources.Theme theme = res.newTheme();
    theme.applyStyle(R.style.Theme_App_SplashScreen, true);
    // Passing true follows references down to the final color value.
    assertEquals(res.getColor(R.color.colorPrimary, null), attr(theme, android.R.attr.colorPrimary, true).data);
    assertEquals(res.getColor(R.color.colorPrimaryDark, null), attr(theme, android.R.attr.colorPrimaryDark, true).data);
    // Passing false stops at the reference, so data holds the style id itself.
    assertEquals(R.style.ResetEditText, attr(theme, android.R.attr.editTextStyle, false).data);
    assertEquals(res.getColor(R.color.splashscreen_background, null), attr(theme, android.R.attr.windowBackground, true).data);

    for (Class<?> type : new Class<?>[] {R.drawable.class, R.mipmap.class}) {
      for (Field field : type.getDeclaredFields()) {
        // Passing the theme lets drawables that use theme attributes resolve them.
        assertNotNull(field.toString(), res.getDrawable(field.getInt(null), theme));
      }
    }
    for (Field field : R.raw.class.getDeclaredFields()) {
      try (InputStream font = res.openRawResource(field.getInt(null))) {
        assertNotNull(field.toString(), font);
      }
    }
  }

  /**
   * Asserts the attribute is defined in the theme, so a missing one fails the test instead of
   * returning an empty value.
   */
  private static TypedValue attr(Resources.Theme theme, int attr, boolean resolveRefs) {
    TypedValue value = new TypedValue();
    assertTrue(theme.resolveAttribute(attr, value, resolveRefs));
    return value;
  }
}
