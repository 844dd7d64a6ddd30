package com.ixnezo.skin;

/**
 * 应用皮肤(配置中的当前皮肤和可选皮肤列表)。
 */
public class Skin {
}
