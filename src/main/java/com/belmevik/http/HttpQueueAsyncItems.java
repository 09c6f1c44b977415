/*
 * List request type that adds nothing to GetItemsHttpData.
 */
package com.belmevik.http;

class HttpQueueAsyncItems extends GetItemsHttpData {};
