/*
 * Base for network jobs; keeps the request option so that subclasses can read its request type.
 */
package com.bravimex.weather3.core.service.job.abs;

import com.bravimex.weather3.core.service.common.thread.ThreadPool;
import com.bravimex.weather3.core.service.model.NetOption;

public abstract class BaseJob<T> implements ThreadPool.Job<T> {
	protected NetOption mOption;

	public BaseJob(NetOption option) {
		this.mOption = option;
	}
}
