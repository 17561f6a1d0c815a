/*
 * Builds the multipart upload request for submitted materials. Each chosen image path is copied,
 * processed with FileUtils.HandleImage, and attached as a file part, while a Material object
 * describing the attached images is serialized with Gson into a "params" form part. The data map
 * is keyed by integer slot, and a slot that is missing or blank is skipped. createJson handles a
 * submission that carries identity-card data and optional login headers; createEditJson builds a
 * narrower variant with fewer slots, no headers and no company check.
 */
package com.galvedor.icp.bean;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.galvedor.icp.activity.LoginActivity;
import com.galvedor.icp.application.MyApplication;
import com.galvedor.icp.tools.FileUtils;
import com.galvedor.icp.tools.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Material {
    /**
     * Stays null unless a user is logged in; Gson leaves null fields out of its JSON by default,
     * so requests made without a login carry no userId.
     */
    public Integer userId;

    public int saveType;

    public List<String> acquisitionCode = new ArrayList<String>();

    /**
     * One entry per attached image, in slot order; hyclyt tells which slot, and so which img_
     * part, the entry belongs to.
     */
    public List<Item> hycl = new ArrayList<Item>();

    /**
     * Describes one uploaded image; only the identity-card entry fills ctype, name, cNum, delta,
     * image_zpz and image_dtz, and the other entries set just hyclyt, rzlx and image_hycl.
     */
    public static class Item {
        public Integer hyclyt;//行业材料一图
        public String image_hycl;
        public Integer rzlx;//认证类型
        public String delta;//人脸识别置信度

        public String image_ID;
        public Integer ctype;//证件类型
        public String name;
        public String cNum;

        public String image_zpz;
        public String image_dtz;
    }

    /**
     * Returns null instead of throwing when any step fails, for instance with a null data map, a
     * null card while slot 1 is set, or a failing copy, so callers must check for null.
     */
    public static RequestParams createJson(List<String> scanList, Map<Integer, String> data, IDCardBean card, String delta, int model, int saveType) {
        RequestParams params = new RequestParams();
        MultipartEntity entity = new MultipartEntity();

        // Credentials go into headers only when logged in and both saved values are non-blank;
        // otherwise the request is sent without them.
        if (MyApplication.login) {
            String logMobile = PrefUtils.getString(LoginActivity.LOGMOBILE, null);
            String logPassword = PrefUtils.getString(LoginActivity.LOGPASSWORD, null);
            if (StringUtils.isNotBlank(logMobile) && StringUtils.isNotBlank(logPassword)) {
                params.addHeader("mobile", logMobile);
                params.addHeader("password", logPassword);
            }
        }
        try {
            Material material = new Material();
            if (MyApplication.login) {
                material.userId = MyApplication.currentUser.userId;
            }

            material.acquisitionCode = scanList;
            // Slot 1 holds a photo path; when it is present it also pulls in the card's combined
            // image and head image, giving one item with hyclyt 4 and three parts: img_zpz, img_4
            // and img_dtz.
            if (StringUtils.isNotBlank(data.get(1))) {
                File zpzFile = new File(data.get(1));
                File backFile = new File(card.backAndFront);
                // Only the path returned by copyFile is processed with HandleImage and sent as
                // img_4; the zpz and head files are attached unchanged.
                File copy = new File(FileUtils.copyFile(backFile.getAbsolutePath()));
                FileUtils.HandleImage(copy.getAbsolutePath(), 140);

                File headFile = new File(card.headImagePath);

                Item item = new Item();
                item.hyclyt = 4;
                item.ctype = 2;//身份证
                item.rzlx = 1;
                item.name = card.name;
                item.cNum = card.id_card_number;
                item.delta = delta;
                item.image_zpz = zpzFile.getName();
                item.image_hycl = backFile.getName();
                item.image_dtz = headFile.getName();
                entity.addPart("img_zpz", new FileBody(zpzFile));
                entity.addPart("img_4", new FileBody(copy));
                entity.addPart("img_dtz", new FileBody(headFile));
                material.hycl.add(item);
            }


            // The remaining slots map as 3 to img_1 with hyclyt 1, 4 to img_2 with hyclyt 2, 5 to
            // img_3 with hyclyt 3, and 6 to img_5 with hyclyt 5, each with rzlx 0.
            if (StringUtils.isNotBlank(data.get(3))) {
                Item item = new Item();
                item.hyclyt = 1;
                item.rzlx = 0;
                File file = new File(data.get(3));
                File copy = new File(FileUtils.copyFile(file.getAbsolutePath()));
                FileUtils.HandleImage(copy.getAbsolutePath(), 140);
                item.image_hycl = file.getName();
                entity.addPart("img_1", new FileBody(copy));
                material.hycl.add(item);
            }

            // Slots 4 and 5 are dropped unless model equals WZ_TYPE_COMPANY; with model 100 and
            // data {3: a, 4: b}, only the img_1 item is sent.
            if (StringUtils.isNotBlank(data.get(4)) && model == ResponseResult.VcodeResult.WZ_TYPE_COMPANY) {
                Item item = new Item();
                item.hyclyt = 2;
                item.rzlx = 0;
                File file = new File(data.get(4));
                String copy = FileUtils.copyFile(file.getAbsolutePath());
                FileUtils.HandleImage(copy, 140);
                item.image_hycl = file.getName();
                entity.addPart("img_2", new FileBody(new File(copy)));
                material.hycl.add(item);
            }

            if (StringUtils.isNotBlank(data.get(5)) && model == ResponseResult.VcodeResult.WZ_TYPE_COMPANY) {
                Item item = new Item();
                item.hyclyt = 3;
                item.rzlx = 0;
                File file = new File(data.get(5));
                File copy = new File(FileUtils.copyFile(file.getAbsolutePath()));
                FileUtils.HandleImage(copy.getAbsolutePath(), 140);
                item.image_hycl = file.getName();
                entity.addPart("img_3", new FileBody(copy));
                material.hycl.add(item);
            }
            if (StringUtils.isNotBlank(data.get(6))) {
                Item item = new Item();
                item.hyclyt = 5;
                item.rzlx = 0;
                File file = new File(data.get(6));
                File copy = new File(FileUtils.copyFile(file.getAbsolutePath()));
                FileUtils.HandleImage(copy.getAbsolutePath(), 140);
                item.image_hycl = file.getName();
                entity.addPart("img_5", new FileBody(copy));
                material.hycl.add(item);
            }

            material.saveType = saveType;

            // Serializing after every item has been added keeps the params JSON listing exactly
            // the images attached as parts.
            Gson gson = new Gson();
            String value = gson.toJson(material);
            entity.addPart(new FormBodyPart("params", new StringBody(value)));
            params.setBodyEntity(entity);

        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * Unlike createJson, exceptions reach the caller, no credential headers are added, slots 1 and
     * 6 are ignored, and slots 4 and 5 are included without a model check.
     */
    public static RequestParams createEditJson(List<String> scanStr, Map<Integer, String> data, int saveType) throws Exception {
        RequestParams params = new RequestParams();
        MultipartEntity entity = new MultipartEntity();

        Material material = new Material();
        if (MyApplication.login) {
            material.userId = MyApplication.currentUser.userId;
        }

        material.acquisitionCode = scanStr;
        if (StringUtils.isNotBlank(data.get(3))) {
            Item item = new Item();
            item.hyclyt = 1;
            item.rzlx = 0;
            File file = new File(data.get(3));
            File copy = new File(FileUtils.copyFile(file.getAbsolutePath()));
            FileUtils.HandleImage(copy.getAbsolutePath(), 140);
            item.image_hycl = file.getName();
            entity.addPart("img_1", new FileBody(copy));
            material.hycl.add(item);
        }

        if (StringUtils.isNotBlank(data.get(4))) {
            Item item = new Item();
            item.hyclyt = 2;
            item.rzlx = 0;
            File file = new File(data.get(4));
            String copy = FileUtils.copyFile(file.getAbsolutePath());
            FileUtils.HandleImage(copy, 140);
            item.image_hycl = file.getName();
            entity.addPart("img_2", new FileBody(new File(copy)));
            material.hycl.add(item);
        }

        if (StringUtils.isNotBlank(data.get(5))) {
            Item item = new Item();
            item.hyclyt = 3;
            item.rzlx = 0;
            File file = new File(data.get(5));
            File copy = new File(FileUtils.copyFile(file.getAbsolutePath()));
            FileUtils.HandleImage(copy.getAbsolutePath(), 140);
            item.image_hycl = file.getName();
            entity.addPart("img_3", new FileBody(copy));
            material.hycl.add(item);
        }


        Gson gson = new Gson();
        material.saveType = saveType;


        String value = gson.toJson(material);
        entity.addPart(new FormBodyPart("params", new StringBody(value)));
        params.setBodyEntity(entity);

        return params;
    }
}
