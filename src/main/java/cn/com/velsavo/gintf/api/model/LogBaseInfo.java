/*
 * Serializable type with no fields, used as the argument type of a search-log save; the fixed
 * serialVersionUID pins its stream class version.
 */
package cn.com.velsavo.gintf.api.model;

import java.io.Serializable;

/**
 * 检索日志的基本信息，作为 IGdlisnetManager.saveSearchLog 的参数类型
 */
public class LogBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
