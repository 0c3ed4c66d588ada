/*
 * Turns a command into a broadcast with the action "sdk.intent.action.COMMAND" that carries the
 * package name, the command name and the params as string extras. init must store a context before
 * the first send.
 */
package com.vivo.unionsdk.cmd;

import android.content.Context;
import android.content.Intent;

/**
 * Hands commands to the companion service app as broadcasts.
 */
public class CommandClient {

    public static class InstanceHolder {
        public final static CommandClient INSTANCE = new CommandClient();
    }

    public Context context;

    public static CommandClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context appContext) {
        context = appContext;
    }

    public void sendCommandToServer(String pkgName, SendChannelInfoCommand command) {
        Intent intent = new Intent("sdk.intent.action.COMMAND");
        intent.putExtra("pkgName", pkgName);
        intent.putExtra("commandName", command.commandName);
        intent.putExtra("params", command.params);
        // Sent through the context given to init; without init the context is null here.
        context.sendBroadcast(intent);
    }
}
