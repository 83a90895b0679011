/*
 * Builds the Nutz IoC container as the web layer does: the settings in ioc/ and the beans of this
 * package, with transactions (*tx), @Async methods (*async) and Redis (*jedis).
 */
package io.v.nutz;

import org.nutz.ioc.Ioc;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.combo.ComboIocLoader;

public class QuestionIoc {

	public static Ioc create() throws ClassNotFoundException {
		return new NutIoc(new ComboIocLoader("*js", "ioc/", "*anno", "io.v.nutz", "*tx", "*async", "*jedis"));
	}

}
