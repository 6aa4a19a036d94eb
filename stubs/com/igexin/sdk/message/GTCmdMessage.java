// Stand-in for the Getui push SDK (com.igexin.sdk.message), not served by any registry: the answer to a command.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
