// Stand-in for the UC game SDK's error: a call was made before a successful init.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
