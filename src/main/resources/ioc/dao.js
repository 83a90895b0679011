// The settings (custom/*.properties), the MariaDB connection pool and the Nutz Dao over it.
var ioc = {
	conf : {
		type : "org.nutz.ioc.impl.PropertiesProxy",
		fields : {
			paths : [ "custom/" ]
		}
	},
	dataSource : {
		type : "org.mariadb.jdbc.MariaDbPoolDataSource",
		fields : {
			// url last: setting it opens the pool with the user and password set before
			user : { java : "$conf.get('db.username')" },
			password : { java : "$conf.get('db.password')" },
			url : { java : "$conf.get('db.url')" }
		},
		events : {
			depose : "close"
		}
	},
	dao : {
		type : "org.nutz.dao.impl.NutDao",
		args : [ { refer : "dataSource" } ]
	}
};
