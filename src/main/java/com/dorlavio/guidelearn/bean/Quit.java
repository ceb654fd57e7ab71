/*
 * Service answer holding only the inherited error number and message.
 */
package com.dorlavio.guidelearn.bean;

public class Quit extends BaseResult {
}
