package com.solvilio.dataman.sdk;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): why a command failed: its text and the device's status code.
 */
public class CommandError extends Exception {

    private final String command;
    private final int code;

    CommandError(String reason, String command, int code) {
        super(reason + ": " + command + " (" + code + ")");
        this.command = command;
        this.code = code;
    }

    public String getCommand() {
        return command;
    }

    public int getCode() {
        return code;
    }

    public static class Cancelled extends CommandError {
        public Cancelled(String command, int code) {
            super("Command cancelled", command, code);
        }
    }

    public static class Timeout extends CommandError {
        public Timeout(String command, int code) {
            super("Command timed out", command, code);
        }
    }

    public static class InvalidCommand extends CommandError {
        public InvalidCommand(String command, int code) {
            super("Invalid command", command, code);
        }
    }

    public static class InvalidParam extends CommandError {
        public InvalidParam(String command, int code) {
            super("Invalid parameter or missing feature", command, code);
        }
    }

    public static class ParamRejected extends CommandError {
        public ParamRejected(String command, int code) {
            super("Parameter rejected", command, code);
        }
    }

    public static class ReaderOffline extends CommandError {
        public ReaderOffline(String command, int code) {
            super("Reader offline", command, code);
        }
    }

    public static class BadChecksum extends CommandError {
        public BadChecksum(String command, int code) {
            super("Incorrect checksum", command, code);
        }
    }

    public static class Unknown extends CommandError {
        public Unknown(String command, int code) {
            super("Unknown error", command, code);
        }
    }
}
