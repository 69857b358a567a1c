/*
 * Runs MVaccineUtil.sendDetectedMalware with the context, name and records given to the
 * constructor. start() must be called for this to run off the caller's thread; calling run()
 * directly executes it on the caller's thread.
 */
package com.WellaVik.mVaccine.webs.util;

import android.content.Context;

import com.WellaVik.mVaccine.util.MVaccineUtil;

import java.util.ArrayList;
import java.util.Map;

public class SendThread extends Thread
{
  Context context;
  String name;
  ArrayList<Map<String, String>> records;

  public SendThread(Context context, String name, ArrayList<Map<String, String>> records)
  {
    this.context = context;
    this.name = name;
    this.records = records;
  }

  public void run()
  {
    MVaccineUtil.sendDetectedMalware(this.context, this.name, this.records);
  }
}
