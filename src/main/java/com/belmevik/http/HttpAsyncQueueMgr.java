package com.belmevik.http;

/**
 * 异步队列管理器
 */
public class HttpAsyncQueueMgr {
}
