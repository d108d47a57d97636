package com.lc.ibps.form.provider;

import javax.annotation.Resource;

import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 测试基类：启动完整上下文，H2 内存库
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:form;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
public abstract class AbstractProviderTest {

	@Resource
	protected MockMvc mvc;
	@Resource
	protected JdbcTemplate jdbcTemplate;

}
