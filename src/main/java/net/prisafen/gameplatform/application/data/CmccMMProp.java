package net.prisafen.gameplatform.application.data;

/**
 * 移动MM计费道具（CMCCMM_LIST 返回的一项）；界面只用到列表的条数。
 */
public class CmccMMProp {
}
