/*
 * The generic entity service under the name some services extend; all of it is BaseService's.
 */
package io.v.nutz.service;

import io.v.nutz.base.service.BaseService;

public interface ViService<T> extends BaseService<T> {

}
