package weaver.general;

/**
 * Stand-in for the host platform's base bean: its log goes to standard error.
 */
public class BaseBean {

    public void writeLog(Object message) {
        System.err.println(message);
    }
}
