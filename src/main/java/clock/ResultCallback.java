package clock;

import androidx.activity.result.ActivityResultCallback;

import app.notify.NotificationPermission;

import selronix.jp.papers.top.TopAct;

/**
 * Result of the notification permission request started by the startup chain: the request is
 * recorded as made, and startup goes on with the next step whatever the user chose.
 */
public final class ResultCallback implements ActivityResultCallback<Boolean> {
    public final int kind;
    public final TopAct activity;

    public ResultCallback(int kind, TopAct activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        NotificationPermission.setAsked(activity);
        activity.runNextStep();
    }
}
