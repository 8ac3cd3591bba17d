// Stand-in for the FreeWheel SDK's string helpers: numbers read from the start of a string
// ("15.0," gives 15.0), 0 where there is none.
package tv.freewheel.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static double parseDouble(String value) {
        Matcher matcher = NUMBER.matcher(value == null ? "" : value.trim());
        return matcher.lookingAt() ? Double.parseDouble(matcher.group()) : 0;
    }

    public static int parseInt(String value) {
        return (int) parseDouble(value);
    }

    /** "1/2" gives 0.5, "3" gives 3; a zero denominator gives 0. */
    public static float parseFractionToFloatValue(String value) {
        int slash = value.indexOf('/');
        if (slash < 0) {
            return (float) parseDouble(value);
        }
        double denominator = parseDouble(value.substring(slash + 1));
        return denominator == 0 ? 0 : (float) (parseDouble(value.substring(0, slash)) / denominator);
    }
}
