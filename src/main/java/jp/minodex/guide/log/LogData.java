package jp.minodex.guide.log;

/**
 * One failure report for the log service: where it happened, what happened, and the response or
 * exception text that came with it.
 */
public class LogData {

    public String prettyFunction;

    public String message;

    public String response;
}
