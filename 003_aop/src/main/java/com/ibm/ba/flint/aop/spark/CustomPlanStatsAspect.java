package com.ibm.ba.flint.aop.spark;

import com.ibm.ba.flint.spark.CustomSizeBytesAware;
import com.ibm.ba.flint.spark.CustomStatisticsAware;

import java.io.Serializable;

import org.apache.spark.sql.catalyst.plans.logical.Statistics;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclareParents;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Mixes settable size and statistics into Spark relations. When a value is set, the advice answers
 * with it instead of the computed one.
 */
@Aspect
public class CustomPlanStatsAspect {

    /**
     * {@link DefaultCustomSizeBytes} enables {@link BaseRelation} to implement a custom size.
     */
    @DeclareParents(value = "org.apache.spark.sql.sources.BaseRelation+", defaultImpl = DefaultCustomSizeBytes.class)
    public CustomSizeBytesAware customSizeBytes;

    /**
     * {@link DefaultCustomStatistics} enables {@link LogicalRelation} to propagate custom statistics.
     */
    @DeclareParents(value = "org.apache.spark.sql.execution.datasources.LogicalRelation", defaultImpl = DefaultCustomStatistics.class)
    public CustomStatisticsAware customStatistics;

    /**
     * {@link BaseRelation#sizeInBytes()}.
     */
    @Pointcut("execution( public long org.apache.spark.sql.sources.BaseRelation+.sizeInBytes() )")
    public void baseRelationSizeBytes() {
    }

    /**
     * {@link LogicalRelation#computeStats()}.
     */
    @Pointcut("execution( public org.apache.spark.sql.catalyst.plans.logical.Statistics org.apache.spark.sql.execution.datasources.LogicalRelation.computeStats() )")
    public void logicalRelationComputeStats() {
    }

    /**
     * Ask the {@link BaseRelation} for a custom size of bytes if aware of.
     * 
     * @param pjp
     *        the point-cut
     * @return the custom bytes size if set
     * @throws Throwable
     *         whatever the point-cut throws
     */
    @Around("baseRelationSizeBytes()")
    public long aroundBaseRelationSizeByte(final ProceedingJoinPoint pjp) throws Throwable {
        Object target = pjp.getTarget();
        // Falls back to the original sizeInBytes when the target is not aware or no custom size
        // has been set.
        if (target instanceof CustomSizeBytesAware) {
            CustomSizeBytesAware customSize = (CustomSizeBytesAware) target;
            if (customSize.isCustomSizeBytesSet()) {
                return customSize.getCustomSizeBytes();
            }
        }
        // Unboxes the Long returned by the original method.
        return (long) pjp.proceed();
    }

    /**
     * Ask the {@link LogicalRelation} for a custom stats object if aware of.
     * 
     * @param pjp
     *        the point-cut
     * @return the custom statistics if set
     * @throws Throwable
     *         whatever the point-cut throws
     */
    @Around("logicalRelationComputeStats()")
    public Statistics aroundLogicalRelationComputeStats(final ProceedingJoinPoint pjp) throws Throwable {
        Object target = pjp.getTarget();
        // Falls back to the original computeStats when no custom statistics have been set.
        if (target instanceof CustomStatisticsAware) {
            CustomStatisticsAware customStats = (CustomStatisticsAware) target;
            if (customStats.isCustomStatsSet()) {
                return customStats.getCustomStats();
            }
        }
        return (Statistics) pjp.proceed();
    }

    /**
     * Default implementation for {@link CustomSizeBytesAware}. Is declared on {@link BaseRelation} if not already implemented.
     */
    public static class DefaultCustomSizeBytes implements CustomSizeBytesAware, Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * -1 means "not set". Setting -1 clears the custom size, so a real size of -1 cannot be
         * stored.
         */
        private long sizeBytes = -1;

        @Override
        public boolean isCustomSizeBytesSet() {
            return sizeBytes != -1;
        }

        @Override
        public long getCustomSizeBytes() {
            return sizeBytes;
        }

        /**
         * set custom size.
         * 
         * @param sizeBytes
         *        bytes
         */
        public void setCustomSizeBytes(final long sizeBytes) {
            this.sizeBytes = sizeBytes;
        }

    }

    /**
     * Default implementation for {@link CustomStatisticsAware}. Is declared on {@link LogicalRelation} if not already implemented.
     */
    public static class DefaultCustomStatistics implements CustomStatisticsAware, Serializable {

        private static final long serialVersionUID = 1L;

        private Statistics stats;

        @Override
        public boolean isCustomStatsSet() {
            // Null means "not set". Passing null to setCustomStats clears it.
            return null != stats;
        }

        @Override
        public Statistics getCustomStats() {
            return stats;
        }

        /**
         * set the custom statistics.
         * 
         * @param stats
         *        the stats
         */
        public void setCustomStats(final Statistics stats) {
            this.stats = stats;
        }
    }

}
