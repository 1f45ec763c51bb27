package weaver.general;

/**
 * Stand-in for the host platform's value helpers (the members the module calls).
 */
public class Util {

    public static int getIntValue(String value) {
        return getIntValue(value, -1);
    }

    public static int getIntValue(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String null2String(String value) {
        return value == null ? "" : value;
    }
}
