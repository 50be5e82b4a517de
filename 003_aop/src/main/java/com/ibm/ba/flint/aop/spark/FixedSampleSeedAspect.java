/*
 * Intercepts constructor calls for Spark's logical Sample plan node made from within the SQL AST
 * builder, and substitutes a constant seed. Parsed sampling clauses therefore sample the same rows
 * on each run.
 */
package com.ibm.ba.flint.aop.spark;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class FixedSampleSeedAspect {

  public static final long SAMPLE_SEED = 13L;

  @Pointcut("call( org.apache.spark.sql.catalyst.plans.logical.Sample.new(..) )")
  public void callSampleNodeCtor() {}

  @Pointcut("within( org.apache.spark.sql.catalyst.parser.AstBuilder )")
  public void withinAstBuilder() {}

  @Around("callSampleNodeCtor() && withinAstBuilder()")
  public Object aroundSampleNodeCtor(ProceedingJoinPoint pjp) throws Throwable {
    // Position 3 is taken to be the seed. The modified array is passed to proceed, so the other
    // constructor arguments are unchanged.
    final Object[] args = pjp.getArgs();
    // replace the seed argument of the Sample constructor
    args[3] = SAMPLE_SEED;
    return pjp.proceed(args);
  }
}
