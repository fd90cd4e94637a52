/*
 * Static helpers with no shared state apart from preference files. They check integer-like
 * strings, pick and apply the UI locale, format byte counts, store per-gesture actions, read and
 * free memory, look up string resources by name and find running services. The locale path reads
 * the "language" key from the package-named preferences file, the same file PreferenceStore opens.
 * It falls back to the system framework language, which a stored "auto" also maps to.
 */
package app.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.model.LanguageItem;

import com.zallabex.assistance.easytouch.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class SystemUtils {

    /**
     * Accepts one optional leading '-' followed by decimal digits, so "-12" is true while "1.5",
     * "-" and "" are false. Length is not limited, so a true result does not mean the value fits
     * in an int. A null string throws at isEmpty.
     */
    public static boolean isNumeric(String str)
    {
        if(str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++)
        {
            if (i == 0 && str.charAt(i) == '-')
            {
                if(str.length() == 1) return false;
                else continue;
            }
            // Character.digit with radix 10 also accepts Unicode digits from other scripts, not
            // only ASCII 0-9.
            if (Character.digit(str.charAt(i), 10) < 0) {
                return false;
            }
        }
        return true;
    }

    public static void applyLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        // A missing key falls back to the system framework language, so the branch below runs only
        // when this lookup yields null.
        String lang = preferences.getString("language", getSystemLanguage(context));
        if(lang == null) {
            lang = Locale.getDefault().getLanguage();
            String sysLang = Locale.getDefault().getLanguage();
            ArrayList<LanguageItem> languages=new ArrayList<LanguageItem>();
            languages.add(new LanguageItem("et", "Eestlane"));
            languages.add(new LanguageItem("af", "Afrikaans"));
            languages.add(new LanguageItem("ar", "العربية"));
            languages.add(new LanguageItem("be", "Беларус"));
            languages.add(new LanguageItem("bg", "беларуская"));
            languages.add(new LanguageItem("cs", "čeština"));
            languages.add(new LanguageItem("da", "Dansk"));
            languages.add(new LanguageItem("de", "Deutsch"));
            languages.add(new LanguageItem("en", "English"));
            languages.add(new LanguageItem("es", "Español"));
            languages.add(new LanguageItem("fi", "Suomi"));
            languages.add(new LanguageItem("fr", "Français"));
            languages.add(new LanguageItem("hi", "हिंदी"));
            languages.add(new LanguageItem("hr", "Hrvatski"));
            languages.add(new LanguageItem("in", "Indonesia"));
            languages.add(new LanguageItem("it", "Italiano"));
            languages.add(new LanguageItem("ja", "日本人"));
            languages.add(new LanguageItem("km", "ខ្មែរ"));
            languages.add(new LanguageItem("ko", "한국어"));
            languages.add(new LanguageItem("lo", "ພາສາລາວ"));
            languages.add(new LanguageItem("ms", "Melayu"));
            languages.add(new LanguageItem("nl", "Nederlands"));
            languages.add(new LanguageItem("pl", "Polski"));
            languages.add(new LanguageItem("pt", "Português"));
            languages.add(new LanguageItem("ro", "Română"));
            languages.add(new LanguageItem("ru", "русский"));
            languages.add(new LanguageItem("sk", "Slovenčina"));
            languages.add(new LanguageItem("sl", "Slovenski"));
            languages.add(new LanguageItem("so", "Soomaaliga"));
            languages.add(new LanguageItem("sr", "Српски"));
            languages.add(new LanguageItem("sv", "Svenska"));
            languages.add(new LanguageItem("th", "ไทย"));
            languages.add(new LanguageItem("tl", "Tagalog"));
            languages.add(new LanguageItem("tr", "Türkçe"));
            languages.add(new LanguageItem("uk", "Українська"));
            languages.add(new LanguageItem("ur", "اردو"));
            languages.add(new LanguageItem("uz", "O'zbek"));
            languages.add(new LanguageItem("vi", "Tiếng Việt"));
            languages.add(new LanguageItem("yo", "Yorùbá"));
            languages.add(new LanguageItem("zh", "中文（简体）"));
            languages.add(new LanguageItem("zu", "IsiZulu"));

            // fall back to English when the system language is not supported
            int found = 0;
            // The check is a prefix match on the JVM default locale's language. For example, "en"
            // matches item "en", and a language absent from the list sets lang to "en".
            for(LanguageItem item: languages) {
                if(sysLang.startsWith(item.code)) {
                    found = 1;
                    break;
                }
            }
            if(found == 0) lang = "en";
        }
        // A stored "auto" is resolved at every call, so it follows later changes to the system
        // language.
        if(lang.equals("auto")) lang = getSystemLanguage(context);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // The configuration is changed in place and then pushed back, so later string lookups
        // through these resources use the new locale.
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static String formatFileSize(long fileSize) {
        // Zero and negative sizes return early, before log10 is taken of a non-positive number.
        if (fileSize <= 0)
            return "0 B";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // Powers of 1024 pick the unit. 1536 gives unit index 1 and "1.5 KB", while 999 gives unit
        // index 0 and "999.0", trimmed to "999 B".
        int unitIndex = (int) (Math.log10(fileSize) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("###0.0");
        String result = decimalFormat.format(fileSize / Math.pow(1024, unitIndex));
        // The decimal is dropped once the whole part has three or more digits. For example, 150000
        // gives index 1, and 146.48 formats as "146.5", which becomes "146 KB".
        if(result.lastIndexOf(".") >= 3) {
            try {
                result = result.substring(0, result.lastIndexOf("."));
            } catch (Exception e){}
        }
        return result +" "+units[unitIndex];
    }

    /**
     * Reads the locale of the "android" framework package's resources, not the app's own
     * resources, which applyLanguage may have overridden. If that package cannot be found, the
     * result stays "en".
     */
    public static String getSystemLanguage(Context context) {
        String lang = "en";
        try {
            Resources systemResources = context.getPackageManager().getResourcesForApplication("android");
            lang = systemResources.getConfiguration().locale.getLanguage();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return lang;
    }

    /**
     * A gesture that has never been saved returns 1030.
     */
    public static int getGestureSetting(Context context, String gesture) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("gesture", Context.MODE_MULTI_PROCESS);
        return preferences.getInt(gesture, 1030);
    }

    public static void saveGestureSetting(String gesture, int action, Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("gesture", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // apply stores the value in memory at once and writes it to disk in the background.
        editor.putInt(gesture,action).apply();
    }
	
	/**
	 * Returns used memory as a truncated percentage. For example, total 4000 MB with 1000 MB
	 * available gives 3000 * 100 / 4000 = 75.
	 */
	public static int getMemoryUsagePercent(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return (int)((mi.totalMem - mi.availMem) * 100.0F / mi.totalMem);
    }
	@SuppressWarnings("unused")
    public static float clearMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
        long startMem = memInfo.availMem;
		List<ActivityManager.RunningAppProcessInfo> l = activityManager.getRunningAppProcesses();
		for (int i=0; i<l.size(); i++) {
			String pkg = l.get(i).processName;
			if(!context.getPackageName().equalsIgnoreCase(pkg) && !pkg.equalsIgnoreCase("com.ln.flashalert:flashremote"))
				activityManager.killBackgroundProcesses(pkg);
		}
		activityManager.getMemoryInfo(memInfo);
        // The division is done on longs before the cast, so fractions of a MiB are dropped. The
        // result is negative if available memory fell.
        return (float) ((memInfo.availMem - startMem) / 1048576);
    }

    /**
     * getIdentifier returns 0 for an unknown name, so the R.string.none default survives only if
     * the lookup throws.
     */
    public static int getStringResourceId(Context context, String name) {
        int resId = R.string.none;
        try {
            resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        }catch (Exception e){}
        return resId;
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by fully qualified class name against each running service reported by
            // the ActivityManager.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
