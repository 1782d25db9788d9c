/*
 * Sets how many prognosis entries the multiplicator repeats for the selected station. After base
 * initialisation it reads the station index, looks up that station's code and reads the count at
 * [@IDJPrognose]/st/<code>/pmv; for example, code ABC gives [@IDJPrognose]/st/ABC/pmv. A missing
 * value yields 0. The same count is also written to [@RNPrognoseCount].
 */
package com.renveno.aha.pollen;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RNumber;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WMultiplicator;

import org.dom4j.Element;

public class WPrognoseMultiplicator extends WMultiplicator {

    @Override
    public Object initWithXMLNode(Element pnElement, CResourceManager rmResources,
                                  int iParentIndex, InterfaceMaker imCore, IWidget parent) {
        super.initWithXMLNode(pnElement, rmResources, iParentIndex, imCore, parent);

        final RNumber rnStationIndex = (RNumber)this.m_rmResourcesManager.getResource("[@RNSelectedStation]");

        String ppStationCode = this.m_rmResourcesManager.getStrAttributeValue("[@StationsXMLList]./code", "", rnStationIndex.getValue());

        String xPath = String.format("[@IDJPrognose]/st/%s/pmv", ppStationCode);
        this.m_iIterateTo = this.m_rmResourcesManager.getIntAttributeValue(xPath, 0, 0);

        RNumber rnPrognoseCount = (RNumber) this.m_rmResourcesManager.getResource("[@RNPrognoseCount]");
        rnPrognoseCount.setValue(this.m_iIterateTo);

        return this;
    }

}
