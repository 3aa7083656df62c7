/*
 * Carries the outcome of one command, identified by its UUID, as a status code plus optional error
 * text. Both error methods set ERROR. The Throwable variant builds the text from the exception
 * class and message, adds the first stack frame from the app's own package, and caps the result at
 * 1000 characters.
 */
package br.com.ralvalio.connectemm.model;

public class CommandFeedbackModel {

    private final static int MAX_ERROR_DETAILS_LENGTH = 1000;
    /**
     * Appends a new line in the form class.method(file:line) after the exception summary.
     */
    private static final String STACK_TRACE_FORMAT =  "\n%s.%s(%s:%s)";

    public void setCommandUuid(String commandUuid) {
        this.commandUuid = commandUuid;
    }

    public enum StatusCode {

        ACKNOWLEDGED("Acknowledged"),
        ERROR("Error");

        private String desc;

        StatusCode(String desc) {
            this.desc = desc;
        }
    }

    private String commandUuid;
    private StatusCode statusCode;
    private String errorDetails;

    public void setStatusCode(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public CommandFeedbackModel(String commandUuid) {
        this.commandUuid = commandUuid;
    }

    public String getCommandUuid() {
        return commandUuid;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    /**
     * Stores the given text as is, without the length cap that the Throwable variant applies.
     */
    public void error(String errorDetails) {
        setStatusCode(StatusCode.ERROR);
        this.errorDetails = errorDetails;
    }

    public void error(Throwable e) {
        setStatusCode(StatusCode.ERROR);

        String error = e.getClass().getName() + ": " + e.getMessage();

        // Include the first stack trace element from the app's own package
        for(StackTraceElement stackTraceElement : e.getStackTrace()){
            // Only the first matching frame is added; if no frame matches, the text stays as just
            // the class name and message.
            if(stackTraceElement.getClassName().startsWith("br.com.ralvalio.connectemm")) {
                error += String.format(
                        STACK_TRACE_FORMAT,
                        stackTraceElement.getClassName(),
                        stackTraceElement.getMethodName(),
                        stackTraceElement.getFileName(),
                        stackTraceElement.getLineNumber());
                break;
            }
        }

        // Truncation keeps the leading characters; for example, a 1200-character text is stored as
        // its first 1000 characters.
        if(error.length() > MAX_ERROR_DETAILS_LENGTH) {
            this.errorDetails = error.substring(0, MAX_ERROR_DETAILS_LENGTH);
        } else {
            this.errorDetails = error;
        }
    }
}
