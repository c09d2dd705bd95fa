package com.quareto.oillv.beans;

/** 钢厂的一级分类；现货界面只声明了它的列表，从未填充 */
public class FirstClassItem {
}
