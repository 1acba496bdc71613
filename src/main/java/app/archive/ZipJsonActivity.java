/*
 * Loads a JSON configuration for Activity subclasses from one entry of a zip archive in the app's
 * files directory. readJsonObject reads that entry as text, decodes it with CustomBase64Decoder
 * and parses the result; when the archive is absent it decodes a built-in string instead.
 * readJsonArray takes one array from that object, and both methods return null on any failure.
 */
package app.archive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import common.Strings;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jUtil;
import app.prefs.CustomBase64Decoder;

public abstract class ZipJsonActivity extends Activity {

    public JSONObject readJsonObject() {
        File encryptedZipFile = new File(getFilesDir(), Strings.get("", ""));
        try {

            // 如果找不到指定的檔案，就返回預設配置
            if (!encryptedZipFile.exists()) {
                return new JSONObject(CustomBase64Decoder.decodeString(Strings.get("", "")));
            }

            ZipFile zip = new ZipFile(encryptedZipFile);
            String entryName = Strings.get("", "");
            // Checking the name before getFileHeader turns an empty or null name into a
            // ZipException, which the outer catch maps to null.
            if (!Zip4jUtil.isStringNotNullAndNotEmpty(entryName)) {
                throw new ZipException("input file name is emtpy or null, cannot get FileHeader");
            }

            // 讀取ZIP資訊後，依條目名稱取得檔頭並開啟其輸入串流
            InputStream entryStream = zip.getInputStream(zip.getFileHeader(entryName));

            StringBuilder content = new StringBuilder();
            // Both the zip and the reader are closed whether reading finishes or throws.
            try (zip; BufferedReader reader = new BufferedReader(new InputStreamReader(entryStream))) {
                char[] buffer = new char[1024];
                int length;
                // read returns -1 at end of stream, so the loop stops there; a 2500-char entry
                // takes reads of 1024, 1024 and 452.
                while ((length = reader.read(buffer,0, buffer.length)) > 0) {
                    content.append(buffer, 0, length);
                }
            } catch (Exception e) {
                // a read that fails partway leaves no config
                return null;
            }

            return new JSONObject(CustomBase64Decoder.decodeString(content.toString()));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray readJsonArray() {
        try {
            // A null object from readJsonObject makes this call throw, and the catch then gives
            // null too.
            return this.readJsonObject().getJSONArray(Strings.get("",""));
        } catch (Exception e) {
            return null;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
