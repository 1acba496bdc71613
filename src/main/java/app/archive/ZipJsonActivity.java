package app.archive;

import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

import d.f_2;
import app.prefs.CustomBase64Decoder;

public abstract class ZipJsonActivity extends f_2 {

    public JSONObject readJsonObject() {
        File encryptedZipFile = new File(getFilesDir(), a.a_2.s("", ""));
        try {

            // 如果找不到指定的檔案，就返回預設配置
            if (!encryptedZipFile.exists()) {
                return new JSONObject(CustomBase64Decoder.decodeString(a.a_2.s("", "")));
            }

            l2.a_2 zip = new l2.a_2(encryptedZipFile);
            String entryName = a.a_2.s("", "");
            if (!a.a_2.c0(entryName)) {
                throw new p2.a_2("input file name is emtpy or null, cannot get FileHeader");
            }

            // 讀取ZIP資訊後，依條目名稱取得檔頭並開啟其輸入串流
            zip.e();
            t2.l zipModel = zip.c;
            r2.k_2 entryStream = zip.c(zipModel != null && zipModel.c != null ? a.a_2.J(zipModel, entryName) : null);

            StringBuilder content = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entryStream));
                char[] buffer = new char[1024];
                int length;
                while ((length = reader.read(buffer,0, buffer.length)) > 0) {
                    content.append(buffer, 0, length);
                }
            } catch (Exception e) {
                // do nothing
            }

            return new JSONObject(CustomBase64Decoder.decodeString(content.toString()));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray readJsonArray() {
        try {
            return this.readJsonObject().getJSONArray(a.a_2.s("",""));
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
