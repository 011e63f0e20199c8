package com.talrilio.edu.bean;

/**
 * 人脸比对结果，与通用结果同形
 */
public class FaceVerifyBean extends BaseRequestResult {
}
