#!/bin/sh
# Stand-in for the application server's manageprofiles.sh, written for this project.
# Run it from this bin folder: the profile paths in the registry are relative to it.
# It prints INSTCONFSUCCESS only when the call succeeded.
reg=../properties/profileRegistry.xml
while [ $# -gt 0 ]; do
	case $1 in
	-backupFile) file=$2; shift ;;
	-profileName) name=$2; shift ;;
	*) action=$1 ;;
	esac
	shift
done
path=$(sed -n "s|.* name=\"$name\" path=\"\([^\"]*\)\".*|\1|p" $reg)
case $action in
-backupProfile) # archive the profile's folder, named from the install root
	[ -n "$path" ] && tar -cf "$file" -C .. "${path#../}" ;;
-restoreProfile) # unpack the folder where it was and register it again
	dir=$(tar -tf "$file" | head -n 1) && [ -n "$dir" ] && dir=../${dir%/} && name=$(basename "$dir") &&
	if [ -e "$dir" ] || grep -q " name=\"$name\" " $reg; then echo "Profile $name exists"; false
	else tar -xf "$file" -C .. &&
		sed -i "s|</profiles>|    <profile name=\"$name\" path=\"$dir\"/>\n</profiles>|" $reg; fi ;;
-delete) # unregister the profile; its folder stays
	[ -n "$path" ] && sed -i "/ name=\"$name\" /d" $reg ;;
-validateAndUpdateRegistry) # drop profiles whose folder is gone
	for p in $(sed -n 's|.* path="\([^"]*\)".*|\1|p' $reg); do
		[ -d "$p" ] || sed -i "\| path=\"$p\"|d" $reg
	done ;;
*) false ;;
esac || { echo "INSTCONFFAILED: $action $name"; exit 1; }
[ -z "$name" ] || { mkdir -p "../logs/manageprofiles/$name" &&
	echo "$(date) $action $file" >> "../logs/manageprofiles/$name/manageprofiles.log"; }
echo "INSTCONFSUCCESS: Success: $action $name"
