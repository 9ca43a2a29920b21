/*
 * Builds two shared Jackson ObjectMappers when the class initializes. apiMapper, which toJson
 * uses, writes snake_case property names and omits null fields. dbMapper keeps default names, adds
 * coded-enum handling for TaskType and TaskStatus, and applies a TaskEntry mix-in. Both ignore
 * unknown properties and read unknown enum values as null, so extra fields or new values in input
 * do not fail parsing.
 */
package app.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskEntryDbMixin;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;

public class JsonMappers {
    public static final ObjectMapper apiMapper = createApiMapper();
    public static final ObjectMapper dbMapper = createDbMapper();

    private static ObjectMapper createApiMapper() {
        // CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES maps a property such as arrivalDate to
        // arrival_date in both directions.
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
                .setPropertyNamingStrategy(
                        PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL);

        SimpleModule simpleModule = new SimpleModule()
                .addDeserializer(AlarmTime.class,
                        new DateDeserializer(Zone.DEFAULT_ZONE));
        simpleModule.addDeserializer(CurrentTime.class, new LocalDateDeserializer());
        simpleModule.addSerializer(new DateSerializer());
        simpleModule.addSerializer(new LocalDateSerializer());
        mapper.registerModule(simpleModule);
        mapper.registerModule(new KotlinModule());
        return mapper;
    }

    private static ObjectMapper createDbMapper() {
        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        // Unlike apiMapper, AlarmTime goes through ZonedTimeDeserializer and ZonedTimeSerializer
        // here rather than the Date pair. Its naming is not changed to snake_case.
        SimpleModule simpleModule = new SimpleModule()
                .addDeserializer(AlarmTime.class,
                        new ZonedTimeDeserializer(Zone.DEFAULT_ZONE));

        simpleModule.addDeserializer(TaskType.class,
                new CodeableEnumDeserializer<TaskType>(TaskType.class));
        simpleModule.addDeserializer(TaskStatus.class,
                new CodeableEnumDeserializer<TaskStatus>(TaskStatus.class));


        simpleModule.addDeserializer(CurrentTime.class, new LocalDateDeserializer());
        simpleModule.addSerializer(new LocalDateSerializer());
        simpleModule.addSerializer(new ZonedTimeSerializer());
        simpleModule.addSerializer(new CodeableSerializer());

        mapper.registerModule(simpleModule);
        mapper.registerModule(new KotlinModule());
        // The mix-in applies TaskEntryDbMixin's annotations to TaskEntry for this mapper only, so
        // apiMapper's view of TaskEntry is unchanged.
        mapper.addMixIn(TaskEntry.class, TaskEntryDbMixin.class);
        return mapper;
    }

    /**
     * Throws JsonProcessingException when the object cannot be serialized; the output follows
     * apiMapper's naming and null-omission rules.
     */
    public static String toJson(Object object) throws JsonProcessingException {
        return apiMapper.writeValueAsString(object);
    }
}
