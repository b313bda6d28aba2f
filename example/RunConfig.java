import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.webharvest.runtime.Scraper;

/**
 * Runs a Web-Harvest config the way the engine does, with the plug-ins that the Spring context
 * registers: RunConfig config.xml [name=value ...]. Prints the context's variables at the end.
 */
public class RunConfig {

    public static void main(String[] args) throws Exception {
        try (AnnotationConfigApplicationContext ignored =
                new AnnotationConfigApplicationContext("com.zallero.crowdcontrol.webharvest")) {
            Scraper scraper = new Scraper(Files.readString(Path.of(args[0])));
            for (int i = 1; i < args.length; i++) {
                scraper.addVariableToContext(StringUtils.substringBefore(args[i], "="),
                        StringUtils.substringAfter(args[i], "="));
            }
            scraper.execute();
            scraper.getContext().forEach((name, value) -> System.out.println(name + "=" + value));
        }
    }
}
