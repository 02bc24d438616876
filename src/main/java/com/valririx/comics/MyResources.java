/*
 * Static helpers shared by the app for small persistent values, internal files, country lookups
 * and network checks. Values go through SharedPreferences with per-type defaults ("none", 0,
 * false) that stand for a missing key. Files are written and read as whole text; a missing or
 * unreadable file reads as "none". RateService pairs isJson, checkFileExistence, deleteFile and
 * storeFile to replace cached server responses.
 */
package com.valririx.comics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * Shared preferences used here live in a private file named after the app_name string. Files
 * live in the app's internal files directory. File names are trimmed, so " a" and "a" refer to
 * the same file.
 */
public class MyResources {
    public static void showToast(Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    public static void deleteValue(Context context,String key){
        // commit writes synchronously before returning; its boolean result is ignored.
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }
    public static void storeValue(Context context,String key,String value){
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void storeValue(Context context,String key, double v){
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The double is narrowed to float, so it loses precision: storing 0.1 and reading it with
        // getValued gives 0.10000000149011612.
        editor.putFloat(key, (float) v);
        editor.commit();
    }
    public static void storeValue(Context context,String key, int v){
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, v);
        editor.commit();
    }
    public static int getValueInt(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // A missing key and a stored 0 both return 0.
        return settings.getInt(key, 0);
    }
    public static String getValue(Context context,String key) {
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // "none" marks a missing key, so a stored value of "none" can't be told apart from
        // absence.
        return settings.getString(key, "none");
    }
    public static String getDefaultValue(Context context, String key) {
        // This reads the default preferences file, which is separate from the app_name file the
        // other getters use.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "none");
    }
    public static boolean getDefaultValueb(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    public static double getValued(Context context,String key){
        SharedPreferences settings = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return settings.getFloat(key, 0);//actually its float but has to be converted into double
    }
    public static String getFullCountryName(Context context,String name) {
        String countryName = null;
        // The two arrays are matched by index, so countries[i] is the full name for
        // countriescode[i].
        String[] country_full_names=context.getResources().getStringArray(R.array.countries);
        String[] country_short_names = context.getResources().getStringArray(R.array.countriescode);

        for (int i = 0; i < country_short_names.length; i++) {
            if (country_short_names[i].equalsIgnoreCase(name)) {
                countryName = country_full_names[i];
                break;
            }
        }
        // The lookup ignores case and the first match wins; for example a code matching
        // countriescode[3] returns countries[3]. With no match the result is null.
        return countryName;
    }
    public static boolean checkFileExistence(Context context,String filename){
        File file = new File(context.getFilesDir(), filename.trim());
        if(file.exists()) {
            return true;
        }
        return false;
    }
    public static long getFileSize(Context context,String filename){
        File file = new File(context.getFilesDir(), filename.trim());
        // File.length returns 0 for a missing file, so 0 does not prove the file exists.
        return file.length();
    }
    public static void deleteFile(String data,Context context) {
        File file = new File(context.getFilesDir(), data.trim());
        if(file.exists()) {
            // The boolean from delete is ignored, so a failed delete goes unreported.
            file.delete();
        }
    }
    public static boolean storeFile(String filename, String data,Context context) {
        boolean isSuccessful = false;
        try {
            File newfile = new File(context.getFilesDir(), filename.trim());
            // openFileOutput in MODE_PRIVATE truncates any existing file, so writing replaces old
            // contents instead of appending.
            newfile.createNewFile();
            FileOutputStream outputStream = context.openFileOutput(filename.trim(), Context.MODE_PRIVATE);
            BufferedWriter file = new BufferedWriter(new OutputStreamWriter(outputStream));
            file.write(data);
            file.close();
            isSuccessful = true;
        } catch (FileNotFoundException e) {
            isSuccessful = false;
        }catch (IOException e) {
            isSuccessful = false;
        }
        return isSuccessful;
    }
    public static String getFileContents(String filename,Context context) {
        // "none" is returned when the file is missing or a read fails.
        String data="none";
        String line;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename.trim())));
            StringBuffer stringBuffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing newline, so a file holding
                // "a\nb" comes back as "a\nb\n".
                stringBuffer.append(line + "\n");
            }
            reader.close();
            data=stringBuffer.toString();
        } catch (IOException e) {}
        return data;
    }
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            // The SIM country is used first; only a two-letter code is accepted, and it is
            // lowercased with Locale.US so the result does not depend on the device locale.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) { Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show(); }
        // Reached when no two-letter code was found or an exception was toasted.
        return "ke";
    }
    public static String getCountryCode(Context context,String name) {
        String countrycode = null;
        String[] country_full_names=context.getResources().getStringArray(R.array.countries);
        String[] country_short_names = context.getResources().getStringArray(R.array.countriescode);

        // Reverse of getFullCountryName: it matches the full name, ignoring case, returns the code
        // at the same index, or null.
        for (int i = 0; i < country_full_names.length; i++) {
            if (country_full_names[i].equalsIgnoreCase(name)) {
                countrycode = country_short_names[i];
                break;
            }
        }
        return countrycode;
    }
    public static boolean isJson(String json) {
        boolean valid = false;
        // A reply counts as JSON only if it contains "["; no parsing is done.
        if (json.contains("[")) {
            valid = true;
        }
        return valid;
    }
    public static boolean checkConnection(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // Any active network of any type returns true; only a null active network returns false.
        if(info != null){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                return true;
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                return true;
            }else if(info.getType() == ConnectivityManager.TYPE_ETHERNET){
                return true;
            }else if(info.getType() == ConnectivityManager.TYPE_WIMAX){
                return true;
            }else if(info.getType() == ConnectivityManager.TYPE_VPN){
                return true;
            }else{
                return true;
            }
        }else{
            return false;
        }
    }
}
