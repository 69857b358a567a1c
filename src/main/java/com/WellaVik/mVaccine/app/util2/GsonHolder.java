package com.WellaVik.mVaccine.app.util2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.reflect.Modifier;

public class GsonHolder {
    @Expose
    public static final Gson gson =
            new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL | Modifier.TRANSIENT)
            .disableHtmlEscaping()
            .create();

}
