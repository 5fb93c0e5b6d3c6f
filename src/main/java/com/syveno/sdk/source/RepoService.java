package com.syveno.sdk.source;

/**
 * 仓库，用接口表示
 *
 */
public interface RepoService {
}
