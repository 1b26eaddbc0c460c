package com.velsavo.function;

/**
 * 扫描列表（SaomiaoReq）中的一本书
 */
public class BookBean {
}
