package com.ixnera.jishi.model;

/**
 * 版本信息；字段名与接口返回的 JSON 一致，数字也按字符串保存。
 */
public class VersionInfo {
}
