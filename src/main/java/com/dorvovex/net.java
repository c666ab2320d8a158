package com.dorvovex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class net {
    public static void Start(Context context)
    {
        SteweCustomMessage(context);

    }


    public static void SteweCustomMessage(final Context context){
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("ABOUT US:");
        dialog.setMessage("HACKED BY DORVOVEX.NET");
        dialog.setCancelable(false);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "VISIT", new VisitSiteListener(context));
        dialog.setButton2("SKIP", (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    public static void InternalDataRestore(Context context) {
        String pkgName = context.getPackageName();
        AssetManager assets = context.getAssets();

        String SAVED_RES_PATH = "" + "/data" + "/" + "data" + "/" + pkgName + "/";

        try {
            // the bundled asset is a zip archive; extract entries that are not present yet
            int bufferSize = 2048;
            InputStream raw = assets.open("res.bin");
            try (ZipInputStream zipInputStream = new ZipInputStream(raw)) {
                ZipEntry ze = null;
                while ((ze = zipInputStream.getNextEntry()) != null) {
                    String zipEntryName = ze.getName();
                    File file = new File(SAVED_RES_PATH + zipEntryName);

                    if (file.exists()) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    } else {
                        byte[] buffer = new byte[bufferSize];
                        // a file may come before the entry of its folder
                        file.getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(file);
                        BufferedOutputStream bufferOutStream = new BufferedOutputStream(fout, bufferSize);
                        try {
                            int size;
                            while ((size = zipInputStream.read(buffer, 0, bufferSize)) != -1) {
                                bufferOutStream.write(buffer, 0, size);
                            }
                            bufferOutStream.flush();
                        } finally {
                            bufferOutStream.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
