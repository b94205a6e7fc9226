#!/usr/bin/env bash
# 资源构建（mvn generate-resources 调用）：解开 AAR，用 Debian 的 aapt 打出 target/resources.ap_，
# 每个资源的 id 取自 src/main/java/com/talmemex/R.java。
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
AAR=$T/aar

# AAR：circleimageview 的类解进 target/classes，资源交给 aapt；monitor 的 classes.jar 给测试类路径
rm -rf "$AAR/circleimageview" "$AAR/monitor"
mkdir -p "$AAR/circleimageview" "$AAR/monitor" $T/classes
(cd "$AAR/circleimageview" && jar xf ../circleimageview.aar)
(cd "$AAR/monitor" && jar xf ../monitor.aar classes.jar)
(cd $T/classes && jar xf ../aar/circleimageview/classes.jar && rm -rf META-INF)

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)

# 1. 先打一次，列出定义了哪些资源
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$AAR/circleimageview/res" \
	--auto-add-overlay -I $FW -F $T/scratch.ap_
# 2. public.xml：每个资源钉到 R.java 的 id
mkdir -p $T/res-public/values
aapt dump resources $T/scratch.ap_ | sed -nE 's/.*spec resource 0x[0-9a-f]+ com\.talmemex:([a-z]+)\/([^:]+):.*/\1 \2/p' |
awk 'FNR == NR {
		if ($0 ~ /public static final class /) { t = $5; next }
		if ($0 ~ /public static final int [A-Za-z0-9_]+ = /) { n = $5; v = $7; sub(/;/, "", v); id[t "/" n] = v }
		next
	}
	{
		key = $1 "/" $2; gsub(/\./, "_", key)
		if (!(key in id)) { print "not in R.java: " $1 "/" $2 > "/dev/stderr"; bad = 1; next }
		if ($1 == "id") print "  <item type=\"id\" name=\"" $2 "\"/>"
		print "  <public type=\"" $1 "\" name=\"" $2 "\" id=\"" id[key] "\"/>"
	}
	END { if (bad) exit 1 }' src/main/java/com/talmemex/R.java - > $T/public-body
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat $T/public-body; echo '</resources>'; } \
	> $T/res-public/values/public.xml
# 3. 正式打包；circleimageview 的 R 类作为生成的源码
rm -rf $T/aar-r && mkdir -p $T/aar-r $T/generated-sources/aar-r
aapt package -f -M src/main/AndroidManifest.xml -S $T/res-public -S src/main/res -S "$AAR/circleimageview/res" \
	--auto-add-overlay -I $FW "${ASSETS[@]}" -F $T/resources.ap_ \
	--extra-packages de.hdodenhof.circleimageview -J $T/aar-r -m
rm -rf $T/generated-sources/aar-r/de && mkdir -p $T/generated-sources/aar-r/de/hdodenhof/circleimageview
cp $T/aar-r/de/hdodenhof/circleimageview/R.java $T/generated-sources/aar-r/de/hdodenhof/circleimageview/
