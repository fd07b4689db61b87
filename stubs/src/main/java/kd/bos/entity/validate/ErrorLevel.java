// Stand-in for the host platform API: ErrorLevel.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error;
}
