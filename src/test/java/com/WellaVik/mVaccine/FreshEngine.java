package com.WellaVik.mVaccine;

import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine keeps its state in statics for the life of the JVM: each test starts as a fresh process would, and
 * afterwards gets back what the tests before left (their engine, loaded with the check off).
 */
public final class FreshEngine extends ExternalResource {

    private static final Class<?>[] ENGINE = {SmartMedic.class, SmartMedic.class, SmartMedicJni.class, SmartMedicJni.class,
            SmartMedicUpdaterImpl.class, SmartMedicScannerImpl.class};
    private static final String[] FIELD = {"vSo", "loaded", "loaded", "instance", "instance", "instance"};
    private static final Object[] FRESH = {true, false, false, null, null, null};
    private final Object[] saved = new Object[FIELD.length];

    @Override
    protected void before() {
        for (int i = 0; i < FIELD.length; i++) {
            saved[i] = ReflectionHelpers.getStaticField(ENGINE[i], FIELD[i]);
            ReflectionHelpers.setStaticField(ENGINE[i], FIELD[i], FRESH[i]);
        }
    }

    @Override
    protected void after() {
        for (int i = 0; i < FIELD.length; i++) ReflectionHelpers.setStaticField(ENGINE[i], FIELD[i], saved[i]);
    }
}
