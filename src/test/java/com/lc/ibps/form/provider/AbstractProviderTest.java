/*
 * Base for provider tests: it starts the full Spring Boot context with MockMvc on an in-memory H2
 * main database and registers a second H2 database under the alias ds2. DB_CLOSE_DELAY=-1 keeps
 * both databases alive for the whole test run, so data persists between tests unless a test clears
 * it.
 */
package com.lc.ibps.form.provider;

import javax.annotation.Resource;

import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 测试基类：启动完整上下文，H2 内存库；第二个数据源别名 ds2 为另一个内存库
 */
@SpringBootTest(properties = { "spring.datasource.url=jdbc:h2:mem:form;DB_CLOSE_DELAY=-1",
		"db.datasources[0].alias=ds2", "db.datasources[0].dbType=h2", "db.datasources[0].url=jdbc:h2:mem:ds2;DB_CLOSE_DELAY=-1", "db.datasources[0].username=sa" })
@AutoConfigureMockMvc
public abstract class AbstractProviderTest {

	// Sends requests to the controllers without a running server.
	@Resource
	protected MockMvc mvc;
	// Works on the main in-memory database.
	@Resource
	protected JdbcTemplate jdbcTemplate;

}
