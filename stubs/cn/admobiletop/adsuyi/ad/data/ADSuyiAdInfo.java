package cn.admobiletop.adsuyi.ad.data;

// Stand-in for the ADSuyi ad SDK (not served): an ad that was received (none in this build).
public class ADSuyiAdInfo {
}
