/*
 * Runs a manual end-to-end check from the command line. It builds the Spring context in
 * example/context.xml, then writes, reads and deletes one key through MemCacheClient and reads it
 * again through BossMemCacheClient. It also writes and reads the key through MigMemClientFactory,
 * first across all pools and then in the "cache" pool alone. Finally it parses a MIME message file
 * and prints the sender's display name and a byte-limited subject.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import com.synolor.mig.tools.memcached.BossMemCacheClient;
import com.synolor.mig.tools.memcached.MemCacheClient;
import com.synolor.mig.tools.memcached.MigMemClientFactory;
import com.synolor.mig.tools.mime.MimeParser;
import com.synolor.tools.common.util.MyStringUtils;

import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Example: java -cp ... example/Example.java KEY VALUE MESSAGE.eml
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Expects three arguments: key, value and a message file path. With fewer than two, this
		// line throws ArrayIndexOutOfBoundsException; a missing third argument throws only after
		// the cache steps have run.
		String key = args[0], value = args[1];
		FileSystemXmlApplicationContext ctx = new FileSystemXmlApplicationContext("example/context.xml");

		MemCacheClient client = ctx.getBean(MemCacheClient.class);
		client.set(key, 600, value);
		System.out.println("MemCacheClient get: " + client.get(key));
		client.delete(key);
		System.out.println("MemCacheClient get after delete (dbproxy): " + client.get(key));
		System.out.println("BossMemCacheClient get (11211, then 10005, after the delete): " + ctx.getBean(BossMemCacheClient.class).get(key));

		MigMemClientFactory pools = ctx.getBean(MigMemClientFactory.class);
		pools.set(key, 600, value);
		System.out.println("MigMemClientFactory get (all pools): " + pools.get(key));
		pools.set("cache", key, 600, value + "-cache");
		System.out.println("MigMemClientFactory get (cache pool): " + pools.get("cache", key));

		// The whole file is read into memory and decoded as UTF-8 before parsing.
		String mime = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.UTF_8);
		Map<String, Object> msg = MimeParser.parse(mime);
		System.out.println("sender: " + MyStringUtils.getDisplayOrFrom((String) msg.get("from")));
		System.out.println("subject (10 bytes): " + MyStringUtils.splitChinese(3, (String) msg.get("subject"), 10));

		ctx.close();
		System.exit(0); // the pools' connection-check thread never ends
	}
}
