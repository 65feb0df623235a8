/*
 * Names one file for a multipart upload: formName becomes the part's name, the file's own name
 * becomes its filename, and the contents are streamed from disk when sent.
 */
package com.zalritra.appframework.core;

import java.io.File;

/**
 * 上传文件(multipart/form-data中的一个文件段)
 */
public class UploadFile {
    /** 表单字段名 **/
    public final String formName;
    /** 要上传的文件 **/
    public final File file;

    public UploadFile(String formName, File file) {
        this.formName = formName;
        this.file = file;
    }

    @Override
    public String toString() {
        return "UploadFile [formName=" + formName + ", file=" + file + "]";
    }
}
