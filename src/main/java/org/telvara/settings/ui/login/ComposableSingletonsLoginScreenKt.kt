/*
 * Holds 39 shared composable lambdas for the login screen, each created once, when the object is
 * first initialized, by wrapping a block object's INSTANCE with composableLambdaInstance, an
 * integer group key and a false flag. Fields typed Function2<Composer, Int, Unit> are plain
 * composable content. Fields typed Function3<RowScope, Composer, Int, Unit> also take a RowScope
 * receiver, for content placed inside a row. Callers read these fields instead of building new
 * lambdas, so each read returns the same object until someone assigns the field, since every field
 * is an internal var. No field reads another, so the order of declaration matters only for
 * initialization sequence.
 */
package org.telvara.settings.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances used by the login screen, each registered under its group key.
object `ComposableSingletons$LoginScreenKt` {
  /**
   * The first argument is the group key the Compose runtime uses to identify this lambda's group;
   * changing it makes the runtime treat the content as a different group, dropping state
   * remembered under the old key. The false flag creates the instance without tracking its calling
   * scopes. The cast is needed because composableLambdaInstance returns a ComposableLambda, which
   * the fields expose as a plain Kotlin function type.
   */
  internal var lambda_1: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1240856697, false, `ComposableSingletons$LoginScreenKt$1`.INSTANCE)
          as Function2<Composer, Int, Unit>

  /**
   * Suffixes do not follow field numbers: lambda_2 wraps block $12, while block $2 sits in
   * lambda_10, so match fields to blocks by the class named here, not by the counter.
   */
  internal var lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-579067206, false, `ComposableSingletons$LoginScreenKt$12`.INSTANCE)
          as Function2<Composer, Int, Unit>

  /**
   * The RowScope receiver comes first and the Composer second, so code that invokes this field
   * directly must pass a RowScope, then the current Composer, then the Int flags.
   */
  internal var lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-315531715, false, `ComposableSingletons$LoginScreenKt$23`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * lambda_4 through lambda_9 take the consecutive blocks $34 to $39.
   */
  internal var lambda_4: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(281503930, false, `ComposableSingletons$LoginScreenKt$34`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_5: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(619791480, false, `ComposableSingletons$LoginScreenKt$35`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * Like every Function2 field, this one is invoked with just the Composer and an Int, with no
   * receiver scope.
   */
  internal var lambda_6: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1074533037, false, `ComposableSingletons$LoginScreenKt$36`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_7: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1247083870, false, `ComposableSingletons$LoginScreenKt$37`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_8: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1038915268, false, `ComposableSingletons$LoginScreenKt$38`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_9: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1823611021, false, `ComposableSingletons$LoginScreenKt$39`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * From here the suffixes restart at $2 and rise by one per field up to $11 in lambda_19,
   * skipping $12, which lambda_2 already holds.
   */
  internal var lambda_10: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1084469605, false, `ComposableSingletons$LoginScreenKt$2`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_11: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1037838684, false, `ComposableSingletons$LoginScreenKt$3`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_12: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1519363260, false, `ComposableSingletons$LoginScreenKt$4`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_13: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-844203134, false, `ComposableSingletons$LoginScreenKt$5`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * Reassigning any of these vars affects only reads made after the assignment; code that read the
   * field earlier keeps the old instance.
   */
  internal var lambda_14: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1244131229, false, `ComposableSingletons$LoginScreenKt$6`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_15: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-825246176, false, `ComposableSingletons$LoginScreenKt$7`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_16: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-698894307, false, `ComposableSingletons$LoginScreenKt$8`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_17: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(960532964, false, `ComposableSingletons$LoginScreenKt$9`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_18: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1323999462, false, `ComposableSingletons$LoginScreenKt$10`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * lambda_19 ends the $2 to $11 run; the next field jumps to $13.
   */
  internal var lambda_19: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2003242261, false, `ComposableSingletons$LoginScreenKt$11`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_20: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1821509012, false, `ComposableSingletons$LoginScreenKt$13`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_21: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1911198458, false, `ComposableSingletons$LoginScreenKt$14`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_22: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(766328388, false, `ComposableSingletons$LoginScreenKt$15`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * Sharing one instance matters for skipping: when a parent recomposes and passes this same
   * object again, Compose sees an unchanged argument and may skip the child.
   */
  internal var lambda_23: Function2<Composer, Int, Unit> =
      composableLambdaInstance(701050079, false, `ComposableSingletons$LoginScreenKt$16`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_24: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-596260953, false, `ComposableSingletons$LoginScreenKt$17`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_25: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1491912942, false, `ComposableSingletons$LoginScreenKt$18`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_26: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-444970038, false, `ComposableSingletons$LoginScreenKt$19`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_27: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-874628344, false, `ComposableSingletons$LoginScreenKt$20`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_28: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-749472605, false, `ComposableSingletons$LoginScreenKt$21`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_29: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-964301758, false, `ComposableSingletons$LoginScreenKt$22`.INSTANCE)
          as Function2<Composer, Int, Unit>

  /**
   * The run skips $23 here because lambda_3 holds it, then continues from $24.
   */
  internal var lambda_30: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1113374127, false, `ComposableSingletons$LoginScreenKt$24`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_31: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1543032433, false, `ComposableSingletons$LoginScreenKt$25`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_32: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1417876694, false, `ComposableSingletons$LoginScreenKt$26`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_33: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1813881509, false, `ComposableSingletons$LoginScreenKt$27`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * Because the object is initialized as a whole, the first read of any field creates all 39
   * instances, including this one.
   */
  internal var lambda_34: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(193197357, false, `ComposableSingletons$LoginScreenKt$28`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_35: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1592205905, false, `ComposableSingletons$LoginScreenKt$29`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_36: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1416212340, false, `ComposableSingletons$LoginScreenKt$30`.INSTANCE)
          as Function2<Composer, Int, Unit>

  internal var lambda_37: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-443192701, false, `ComposableSingletons$LoginScreenKt$31`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  internal var lambda_38: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1240717955, false, `ComposableSingletons$LoginScreenKt$32`.INSTANCE)
          as Function3<RowScope, Composer, Int, Unit>

  /**
   * Last field; across all 39 fields every block suffix from $1 to $39 is used exactly once, so
   * adding a new lambda means adding both a field and a block class with an unused suffix.
   */
  internal var lambda_39: Function2<Composer, Int, Unit> =
      composableLambdaInstance(693276548, false, `ComposableSingletons$LoginScreenKt$33`.INSTANCE)
          as Function2<Composer, Int, Unit>
}
