# Makes the server stand-in's own certificate (target/stubserver/server.p12) and a trust store
# holding it (target/stubserver/trust.p12), for the hosts of stubs/stubserver/hosts.
set -e
D=target/stubserver
[ -f $D/trust.p12 ] && exit 0
mkdir -p $D
SAN=$(awk '!/^#/ {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' stubs/stubserver/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubserver \
  -ext SAN=$SAN -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore $D/server.p12 -storepass changeit -file $D/server.crt
keytool -importcert -noprompt -alias stub -file $D/server.crt -keystore $D/trust.p12 -storetype PKCS12 -storepass changeit
