/*
 * Keeps a single eagerly built registry of the fusion operators and resolves an operator from a
 * name or from an operator object.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.plugin.ComponentFactory;

public class FusionOperatorFactory extends ComponentFactory {

  protected static FusionOperatorFactory instance = new FusionOperatorFactory();

  /**
   * Registers each operator's shared INSTANCE, except the cross operator, which gets a fresh
   * object.
   */
  private FusionOperatorFactory() {
    registerComponent(FusionOperatorAvg.INSTANCE);
    registerComponent(FusionOperatorMin.INSTANCE);
    registerComponent(FusionOperatorMax.INSTANCE);
    registerComponent(FusionOperatorSub.INSTANCE);

    registerComponent(FusionOperatorDiff.INSTANCE);
    registerComponent(FusionOperatorAdd.INSTANCE);
    registerComponent(new FusionOperatorCross());

    registerComponent(FusionOperatorCutOff.INSTANCE);

    registerComponent(FusionOperatorTFABlend.INSTANCE);
  }

  public static FusionOperatorFactory getInstance() {
    return instance;
  }

  /**
   * A String goes through the inherited getComponent lookup and an operator is used as is. Null,
   * any other type, or a lookup giving null yields null; otherwise the provider's getInstance
   * result is returned.
   */
  public FusionOperator getFusionOperator(Object identifier) {
    FusionOperator provider;
    if (identifier instanceof String) {
      provider = (FusionOperator) getComponent((String) identifier);
    } else if (identifier instanceof FusionOperator) {
      provider = (FusionOperator) identifier;
    } else {
      provider = null;
    }
    if (provider == null) {
      return null;
    }
    return (FusionOperator) provider.getInstance();
  }

}
