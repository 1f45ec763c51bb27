package weaver.security.util;

/**
 * Stand-in for the host platform's security helper: a valid path part is not blank or "." and
 * holds no ".." and no path separator.
 */
public class SecurityMethodUtil {

    public static boolean isValidPath(String path) {
        return path != null && !path.trim().isEmpty() && !".".equals(path) && !(path.contains("..") || path.contains("/") || path.contains("\\"));
    }
}
